// Stand-in for the ticket vendor's discovery API (not available here).
package com.dranotix.discoveryapi.enums

enum class DiscoveryAPIError { EventDetails, EntityDetails }
