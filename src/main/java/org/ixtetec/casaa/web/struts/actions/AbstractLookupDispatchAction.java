/*
 * Base Struts lookup-dispatch action that fills the inherited key-to-method map from a
 * comma-separated "key:method" string; subclasses call loadKeymethodMap after construction.
 */
package org.ixtetec.casaa.web.struts.actions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.actions.LookupDispatchAction;
import org.ixtetec.utils.strings.StringHelper;

public abstract class AbstractLookupDispatchAction 
    extends LookupDispatchAction
{
	private static Log log = LogFactory.getLog(AbstractLookupDispatchAction.class);
	
	 protected AbstractLookupDispatchAction() 
        {
            // The map must exist before loadKeymethodMap puts entries into it.
            keyMethodMap = new HashMap();
        }

	/**
	 * Loads comma separated 'key:method' pairs into the key method map.
	 * @param associations
	 */
	protected void loadKeymethodMap(String associations) 
	{
		List pairs = StringHelper.tokenizeToList(associations, ",");
		Iterator iterator = pairs.iterator();
		String pair;
		while (iterator.hasNext())
		{
			pair = (String)iterator.next();
			int index = pair.indexOf(":");
			// Skips tokens with no colon or an empty key, such as ":save".
			if (index > 0)
            {
                String key = pair.substring(0, index);
                // Splits at the first colon, so "a:b:c" maps "a" to "b:c"; a repeated key keeps
                // its last method.
                String method = pair.substring(index + 1);
                keyMethodMap.put(key, method);
            }
		}
	}

}
