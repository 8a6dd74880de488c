package org.ixtetec.casaa.search.l2l;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.l2l.def.Term;
import org.ixtetec.l2l.format.AbstractModifier;
import org.ixtetec.l2l.format.ModifierStatus;
import org.ixtetec.l2l.format.TermModifier;
import org.ixtetec.utils.properties.PropertyHolder;

/**
 * Filters out terms whose pos is in a configured set.  This filter
 * is successful if it finds a filterable pos string.
 * If no filterable pos strings are found in the configuration,
 * then this filter will do nothing.
 * 
 * Note that this filter can have two different configurations,
 * one which relies on the FILTERABLE_POS_KEY property in
 * the configuration file, and one which prefixes that key
 * with the name passed to init.
 * 
 */
public class NumericTermFilter extends AbstractModifier implements TermModifier
{
	private static Log log = LogFactory.getLog(NumericTermFilter.class);

	// pos strings whose terms are removed
	private Set filterablePOS = new HashSet();

	public static final String FILTERABLE_POS_KEY = NumericTermFilter.class
			.getName() + ".filterable.pos";

	/**
	 * Default constructor.  Assumes we grab the FILTERABLE_POS_KEY defined for this 
	 * class.
	 */
	public NumericTermFilter()
	{
		init();
	}

	/**
	 * In this case, the name passed to this class is used to build the initialization
	 * key.  The end of the key is assumed to be FILTERABLE_POS_KEY.  Succeeds only
	 * if a non-empty set of filterable pos strings is configured.
	 */
	public boolean init(String name)
	{
		super.init(name);

		boolean success = false;

		List posSet = PropertyHolder.getListValue(name + "." + FILTERABLE_POS_KEY);
		if (posSet != null)
		{
			filterablePOS = new HashSet(posSet);
			success = !filterablePOS.isEmpty();
		}
		else
		{
			log.error("No filterable pos set defined.");
		}
		return success;
	}

	private void init()
	{
		List posSet = PropertyHolder.getListValue(FILTERABLE_POS_KEY);
		if (posSet != null)
		{
			filterablePOS = new HashSet(posSet);
		}

	}

	public ModifierStatus processTerm(Term term)
	{
		ModifierStatus status = ModifierStatus.NO_CHANGE;
		String pos = term.getPOS();

		if (pos != null)
		{
			if (filterablePOS.contains(pos))
			{
				status = ModifierStatus.REMOVE;
			}
		}
		else
		{
			log.error("No pos found on Term - " + term.getOriginal());
		}
		return status;
	}
}
