// Stand-in for the ticket vendor's discovery API (not available here).
package com.dranotix.discoveryapi.enums

/**
 * The vendor's markets, named by their country codes.
 */
enum class TMMarketDomain { US, CA, GB, IE, AU, NZ, MX }
