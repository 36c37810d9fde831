/*
 * Renders a fixed HTML snippet as UI rows by taking tags off its front: h2 text becomes a
 * separator, and h3 and p text become cells.
 */
package com.melvovio.app.modules;

import android.os.Bundle;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

public class HtmlParser extends TCActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container);
		
		String html = "<h2>From E34 / A21</h2><h3>+ From Antwerpen,</h3><p>take exit 24 'TURNHOUT-CENTRUM' and follow Kasterlee, Geel, Meerhout or take exit 22 'GIERLE' and follow Tielen, Lichtaart, Geel, Meerhout.</p>";
		
		// Each of at most 30 passes consumes at most one h2, one h3 and one p, in that order. For
		// "<h2>x</h2>", substring(4, end) drops the opening tag and end + 5 skips the closing one.
		for(int i = 0; i < 30; i++){
			if(html.startsWith("<h2>")){
				int end = html.indexOf("</h2>");
				UI.addSep(html.substring(4, end));
				html = html.substring(end + 5);
			}
			if(html.startsWith("<h3>")){
				int end = html.indexOf("</h3>");
				UI.addCell(html.substring(4, end), null, 0);
				html = html.substring(end + 5);
			}
			if(html.startsWith("<p>")){
				int end = html.indexOf("</p>");
				UI.addCell(html.substring(3, end), null, 0);
				html = html.substring(end + 4);
			}
		}
	}
}
