package com.elnerix.s32ds.cdt;

import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;

public class OpenUrlHandler extends AbstractHandler {
	public static final String URL_PARAM_ID = "com.elnerix.s32ds.cdt.openUrl.url.param"; //$NON-NLS-1$

	private static final Map<String,String> VARS=Collections.unmodifiableMap(new LinkedHashMap<String,String>() {
		{
			// The install location is read once, when the class loads, and reused for every
			// execution.
			put("${eclipse_home}",Platform.getInstallLocation().getURL().toExternalForm()); //$NON-NLS-1$
		}
	});

	private static String resolveVars(String str) {
		for (Map.Entry<String, String> entry : VARS.entrySet()) {
			// Pattern.quote makes the key match literally, so the "$", "{" and "}" in
			// "${eclipse_home}" are not read as regex syntax; Matcher.quoteReplacement keeps a "$"
			// or "\" in the value literal too.
			str = str.replaceAll(Pattern.quote(entry.getKey()), Matcher.quoteReplacement(entry.getValue()));
		}
		return str;
	}

	@Override
	public Object execute(ExecutionEvent event) {
		// Any failure, including a missing parameter or a malformed URL, is only logged, and no
		// browser opens.
		try {
			String url = resolveVars(event.getParameter(URL_PARAM_ID));

			// Normalize file URLs to exactly three slashes after the scheme
			if (url.startsWith("file:")) { //$NON-NLS-1$
				url = url.substring("file:".length()); //$NON-NLS-1$
				while (url.startsWith("/")) //$NON-NLS-1$
					url = url.substring(1);
				url = "file:///" + url; //$NON-NLS-1$
			}

            // First, percent encode spaces
            url = urlEncodeForSpaces(url.toCharArray());
            
            // Now we can use an URL constructor to parse and ensure valid URL constructions
            URL theUrl = new URL(url);
            
            // Open the URL in the external browser
			(PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser()).openURL(theUrl);

		} catch (Throwable t) {
			com.elnerix.s32ds.cdt.Activator.log(t);
		}
		return null;
	}
    
    /**
     * Only spaces are encoded; "a b" becomes "a%20b", and all other characters pass through
     * unchanged.
     */
    private static String urlEncodeForSpaces( char[] input )
    {
        StringBuilder resultStr = new StringBuilder( input.length );
        for ( int i = 0; i < input.length; i++ )
        {
            char ch = input[ i ];
            if( ch == ' ' ) 
            {
                resultStr.append( "%20" ); 
            } 
            else 
            {
                resultStr.append( ch );
            }
        } 
        return resultStr.toString();
    }     
}
