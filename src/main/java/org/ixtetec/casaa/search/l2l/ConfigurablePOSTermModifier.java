/*
 * Removes terms whose part of speech is in a configured list and scales the weight of terms whose
 * part of speech has a configured multiplier, reading both settings from PropertyHolder once at
 * construction. Weight entries use the same "pos:weight" form as the category modifier, and in
 * processTerm a weight match takes precedence over the removal list.
 */
package org.ixtetec.casaa.search.l2l;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.l2l.def.Term;
import org.ixtetec.l2l.format.AbstractModifier;
import org.ixtetec.l2l.format.ModifierStatus;
import org.ixtetec.l2l.format.TermModifier;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.strings.StringHelper;

public class ConfigurablePOSTermModifier extends AbstractModifier implements TermModifier
{
	private static Log log = LogFactory.getLog(ConfigurablePOSTermModifier.class);

	public static final String REMOVE_POS_KEY =
		ConfigurablePOSTermModifier.class.getName() + ".remove.pos";

	public static final String POS_WEIGHTS_KEY = 
		ConfigurablePOSTermModifier.class.getName() + ".pos.weights";

	/**
	 * When null or empty, no term is removed by part of speech.
	 */
	private List removablePOS;

	private static final char DELIM = ':';

	private static final Double DEFAULT_WT_DOUBLE = new Double(1.0);

	/**
	 * Maps a part of speech to its multiplier; a later entry for the same part of speech
	 * overwrites an earlier one.
	 */
	private Map posWeights = new HashMap();

	public ConfigurablePOSTermModifier()
	{
		init();
	}

	private void init()
	{
		removablePOS = PropertyHolder.getListValue(REMOVE_POS_KEY);
		if (log.isDebugEnabled() && (removablePOS == null || removablePOS.isEmpty()))
		{
			log.debug("No removeable pos specified via: "
					+ REMOVE_POS_KEY);
		}
		
		List posWeightStrings = PropertyHolder.getListValue(POS_WEIGHTS_KEY);
		// A missing weight list ends init early, but removablePOS is already set, so removal still
		// works.
		if (posWeightStrings == null)
		{
			return;
		}

		Iterator iterator = posWeightStrings.iterator();

		while (iterator.hasNext())
		{
			String posWeightString = (String)iterator.next();

			int index = posWeightString.indexOf(DELIM);

			// Both a missing colon and a leading colon (index 0) land in the error branch and add
			// no weight.
			if (index > 0)
			{
				String pos = posWeightString.substring(0, index);
				String wtString = "1.0";

				if (index + 1 < posWeightString.length())
				{
					wtString = posWeightString.substring(index + 1);
				}

				Double wt = StringHelper.getDouble(wtString);

				if (wt == null)
				{
					wt = DEFAULT_WT_DOUBLE;
				}

				posWeights.put(pos,wt);
			}
			else
			{
				log.error("No wt specified for pos in - " + posWeightString);
			}
		}

	}

	public ModifierStatus processTerm(Term term)
	{
		ModifierStatus status = ModifierStatus.NO_CHANGE;
		String pos = term.getPOS();

		// A term whose part of speech is null is never removed here.
		if (removablePOS != null && !removablePOS.isEmpty() && pos != null) 
		{
			if (removablePOS.contains(pos)) 
			{
				status = ModifierStatus.REMOVE;
			}
		}
		// A weight defined for the pos overrides the removal above
		Double weightDouble = (Double)posWeights.get(pos);
		// Example: "NN" is in both lists with weight 0.5 and the term weight is "4", so the status
		// becomes CHANGED with weight "2.0" and the term is kept.
		if (weightDouble != null)
		{
			double termWt = 1.0;
			String termWtString = term.getWt();
			if (termWtString != null)
			{
				// Uses 1.0 when the weight text cannot be parsed, so for example an unparseable
				// weight with multiplier 3.0 becomes "3.0".
				termWt = StringHelper.getDoublePrimitive(termWtString,1.0);
			}
			termWt *= weightDouble.doubleValue();
			term.setWt(String.valueOf(termWt));
			status = ModifierStatus.CHANGED;
		}
		return status;
	}
}
