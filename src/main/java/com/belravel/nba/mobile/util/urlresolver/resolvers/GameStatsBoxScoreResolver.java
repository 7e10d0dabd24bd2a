/*
 * Maps box score, flow and shot deep links to an Intent for a stats screen. resolve parses the
 * link, then reads the "push" and "isNCAABasketball" query flags. A push link targets a home
 * activity and hands it the link's id through static fields. Any other link picks a stats activity
 * from the NCAA flag, the app checks in Config and the "league" parameter, then gets the shared
 * default extras. The Intent is returned for the caller to start, not started here.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.gamestats.boxscore.NCAABoxScoreActivity;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.giants.R;

public class GameStatsBoxScoreResolver extends AbstractYcUrlResolver {

	String app_id = Config.APP_ID;
	
	@Override
	public String[] getFeatures() {
		// All four feature codes go through the same resolve logic below, so a flow or shot link
		// is handled exactly like a box score link.
		return new String[] {"GT_BOX", "BOX", "GT_FLOW", "GT_SHOT"};
	}

	@Override
	public Intent resolve(YCUrl url, Context context) {

		parseYCUrl(url);

		// Game Stats intent (always a new instance)
		final Intent gameStatsIntent;

		// Upper-casing makes the match case-insensitive, so "true", "True" and "TRUE" all set the
		// flag and any other value leaves it false.
		final boolean pushFlag = url.getQueryParameter("push").toUpperCase().equals("TRUE");

		final boolean ncaaFlag = url.getQueryParameter("isNCAABasketball").toUpperCase().equals("TRUE");

		if (pushFlag)
		{
			// Config.isCardsStyleApp() decides which home class the Intent targets.
			gameStatsIntent = new Intent(context, Config.isCardsStyleApp()?NBAHomeActivity.class:HomeActivity.class);
			// Both static LAUNCH_BOX_ID fields are written because either home class may be the
			// one started; this state lives outside the Intent, so a later push link overwrites
			// it.
			HomeActivity.LAUNCH_BOX_ID = this.id;
			NBAHomeActivity.LAUNCH_BOX_ID = this.id;
			gameStatsIntent.putExtra("Extra default button link label", context.getString(R.string.box_score_open_link_label));
		}
		else
		{
			// The NCAA flag is checked before any app check, so an NCAA link in any app opens
			// NCAABoxScoreActivity.
			if (ncaaFlag)
			{
				gameStatsIntent =  new Intent(context, NCAABoxScoreActivity.class);
			}
			else if (Config.isNBAFeature() || Config.isWNBAApp() || Config.isNFLApp() || Config.isAHLApp() || Config.isNBLApp() || Config.isAFLApp() || Config.isNHLApp() || Config.isMLSApp() || Config.isNZLFeature()) {
				gameStatsIntent = new Intent(context, GameStatsTabActivity.class);
				// Tab type 0 is the value every GameStatsTabActivity branch passes.
				gameStatsIntent.putExtra("Game stats tab activity extra selected type", 0);
			} else if (Config.isNHLApp()) {
				gameStatsIntent = new Intent(context, GameStatsTabActivity.class);
				gameStatsIntent.putExtra("Game stats tab activity extra selected type", 0);
			}
			else if (Config.isNFLApp() || Config.isMLSApp() || "MLS".equalsIgnoreCase(url.getQueryParameter("league")) || "NFL".equalsIgnoreCase(url.getQueryParameter("league")) ) {
				//noinspection ConstantConditions
				gameStatsIntent = new Intent(context, GameStatsTabActivity.class);
				gameStatsIntent.putExtra("Game stats tab activity extra selected type", 0);
			}
			else {
				// Reached only when no Config check matches and the league parameter is neither
				// MLS nor NFL, compared case-insensitively.
				gameStatsIntent = new Intent(context, BoxScoreActivity.class);
			}

			// Default extras are added only on the non-push path; the push Intent carries just its
			// label.
			addDefaultIntentExtras(gameStatsIntent, url);
		}

		return gameStatsIntent;
	}
}
