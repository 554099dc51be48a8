/*
 * Decides whether a contribution is enabled under activities. Contributions with no activities are
 * enabled outright; otherwise the base advisor decides, with disabled expression activities taking
 * precedence only when an activity id carries this plug-in's prefix.
 */
package com.elnerix.s32ds.cdt;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IIdentifier;
import org.eclipse.ui.activities.WorkbenchTriggerPointAdvisor;

public class TriggerPointAdvisor extends WorkbenchTriggerPointAdvisor 
{
	@Override
	public boolean computeEnablement(IActivityManager activityManager,IIdentifier identifier) {
	    
	    Set<?> activityIds = identifier.getActivityIds();
	    if (activityIds.size() == 0) {
	        return true;
	    }
	    
	    HashSet<Object> hashSet = new HashSet<>();
	    for (Object id : activityIds) {
	        // Matching uses each id's toString and a plain prefix test.
	        if (id.toString().startsWith("com.elnerix.s32ds.cdt")) {
	            hashSet.add(id);
	        }
	    }
	    
	    // Disabled expression activities win when any of this plug-in's activities is involved
	    boolean disabledExpressionActivitiesTakePrecedence = !hashSet.isEmpty();
		return doComputeEnablement(activityManager, identifier, disabledExpressionActivitiesTakePrecedence);
	}

}
