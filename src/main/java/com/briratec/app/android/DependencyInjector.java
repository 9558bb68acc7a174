/*
 * Gives access to shared helpers (charts, feedback, journal and root URL map); CCMyLandActivity
 * returns a real object only for getRootUrl.
 */
package com.briratec.app.android;

import com.briratec.app.android.charts.ChartUtil;
import com.briratec.app.android.features.journal.JournalManager;
import com.briratec.app.feedback.Feedback;
import com.briratec.app.rootUrl.RootUrl;

public interface DependencyInjector
{
	public ChartUtil getChartUtil();
	public Feedback getFeedback();
	public JournalManager getJournalManager();
	public RootUrl getRootUrl();
}
