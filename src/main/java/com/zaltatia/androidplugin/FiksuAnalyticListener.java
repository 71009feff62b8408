package com.zaltatia.androidplugin;

import android.content.Context;

/**
 * Forwards a fixed set of analytics events, matched by name, to per-event handlers; any other
 * event name is ignored.
 */
public class FiksuAnalyticListener implements AnalyticListener 
{
	public static final String AppInstallEvent = "Application/Install";
	public static final String AppLaunchEvent = "Application/Launch";
	public static final String AppResumeEvent = "Application/Resume";
	public static final String PurchaseBundleEvent = "Purchase/Bundle";
	
	private Context context;
	
	public FiksuAnalyticListener(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void onEvent(AnalyticEvent analyticEvent) 
	{
		// Checks run in this order and only the first matching name is handled, so each event
		// reaches at most one handler.
		if (analyticEvent.isEvent(AppInstallEvent))
		{
			sendInstallEvent(analyticEvent);
		}
		else if (analyticEvent.isEvent(AppLaunchEvent))
		{
			sendLaunchEvent(analyticEvent);
		}
		else if (analyticEvent.isEvent(AppResumeEvent))
		{
			sendResumeEvent(analyticEvent);
		}
		else if (analyticEvent.isEvent(PurchaseBundleEvent))
		{
			sendPurchaseEvent(analyticEvent);
		}
	}

	private void sendLaunchEvent(AnalyticEvent analyticEvent)
	{
		// Reason is null when the event carries no "reason" item.
		String reason = (String)analyticEvent.getEventDataItem("reason", null);
		
		LogHelpers.logDebug("Sending Launch event");
		//TODO: Send Fiksu Launch event with the reason
	}

	private void sendInstallEvent(AnalyticEvent analyticEvent)
	{
		// Referrer starts as null when the event has no "referrer" item, which triggers the
		// fallback below.
		String referrer = (String)analyticEvent.getEventDataItem("referrer", null);
		
		// Fall back to the stored referrer when the event carries none.
		if (referrer == null)
		{
			referrer = GsnData.getInstance(context).getReferrerWho();
		}
		
		LogHelpers.logDebug("Sending Install event");
		//TODO: Send Fiksu Install event with the referrer
	}

	private void sendResumeEvent(AnalyticEvent analyticEvent)
	{
		String reason = (String)analyticEvent.getEventDataItem("reason", null);
		
		LogHelpers.logDebug("Sending Resume event");
		//TODO: Send Fiksu Resume event with the reason
	}

	private void sendPurchaseEvent(AnalyticEvent analyticEvent)
	{
		// Missing user name and currency default to empty strings, not null.
		String userName = (String)analyticEvent.getEventDataItem("userName", "");
		String currency = (String)analyticEvent.getEventDataItem("currencyCode", "");
		// The "price" item must be stored as a Double, or the cast throws ClassCastException; a
		// missing price becomes 0.0.
		double price = (Double)analyticEvent.getEventDataItem("price", 0.0d);
		
		LogHelpers.logDebug("Sending Purchase event");
		//TODO: Send Fiksu Purchase event with the userName, currency and price
	}
}
