/*
 * Lower-cases a term's original text and stem in place, then walks the sub-terms of its Parts
 * recursively so nested terms get the same treatment.
 */
package org.ixtetec.casaa.search.l2l;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.l2l.def.Parts;
import org.ixtetec.l2l.def.Term;
import org.ixtetec.l2l.format.AbstractModifier;
import org.ixtetec.l2l.format.ModifierStatus;
import org.ixtetec.l2l.format.TermModifier;

public class LowerCaseTermModifier extends AbstractModifier implements TermModifier
{
	private static Log log = LogFactory.getLog(LowerCaseTermModifier.class);

	public ModifierStatus processTerm(Term term)
	{
		// do the modifying and return a changed status ... afterall,
		// that's kinda why it is being done.
		// -----------------------------------------------------------
		ModifierStatus status = ModifierStatus.CHANGED;
		String original = term.getOriginal();
		if (original != null)
		{
			// String.toLowerCase without an argument uses the default locale, so the result can
			// vary with the JVM's locale settings.
			term.setOriginal(term.getOriginal().toLowerCase());
		}
		else
		{
			log.error("Original text is null for term.");
		}
                
		String stem = term.getStem();
		if (stem != null)
		{
			term.setStem(term.getStem().toLowerCase());
		}
		else
		{
			log.error("Stem text is null for term.");
		}

		Parts parts = (Parts)term.getParts();

		if (parts != null)
		{
			List subTerms = parts.getTerm();

			if (subTerms != null)
			{
				Iterator iterator = subTerms.iterator();

				while (iterator.hasNext())
				{
					Term subTerm = (Term)iterator.next();

					// Each sub-term's returned status is discarded, and the recursion goes as deep
					// as the Parts nesting.
					this.processTerm(subTerm);
				}
			}
		}
		return status;
	}
}
