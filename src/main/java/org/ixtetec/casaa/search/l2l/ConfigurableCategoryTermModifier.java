/*
 * Reads a taxonomy from the file named by a property and builds a map from category to weight
 * multiplier out of configured "category:weight" strings. It then hands the parent filter's
 * loadFilterableCategories the combined list of removal categories and weighted categories. All
 * setup runs once in the constructor, so PropertyHolder must hold the properties before an
 * instance is created. When filtering, a term whose category has a weight is kept and its weight
 * scaled by that factor, a term whose category has no weight is marked for removal, and a term
 * with no category is left unchanged.
 */
package org.ixtetec.casaa.search.l2l;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.l2l.def.Term;
import org.ixtetec.l2l.format.ModifierStatus;
import org.ixtetec.l2l.format.TermModifier;
import org.ixtetec.l2l.format.filters.CategoryTermFilter;
import org.ixtetec.ttutils.taxonomy.io.TaxonomyIOFactory;
import org.ixtetec.utils.properties.PropertyHolder;
import org.ixtetec.utils.strings.StringHelper;

/**
 * Provides filtering against the taxonomy categories.
 * Will remove categories for which no weight defined in the
 * configuration file.  Will also remove categories which are
 * defined in the actual taxonomy file structure, but for which
 * no weights are defined...
 * 
 */
public class ConfigurableCategoryTermModifier extends CategoryTermFilter implements TermModifier
{
      private static Log log = 
		  LogFactory.getLog(ConfigurableCategoryTermModifier.class);
	
	/**
	 * Maps a category name to its Double multiplier and is filled only by init; if a category is
	 * listed twice, the weight from its last entry wins.
	 */
	private Map categoryWeights = new HashMap();
	
	public static final String CATEGORY_WEIGHT_KEY = 
		ConfigurableCategoryTermModifier.class.getName() + ".category.weights";
	
	public static final String REMOVE_CATEGORIES_LIST = 
		ConfigurableCategoryTermModifier.class.getName() + ".remove.categories";
	
	public static final String TAXONOMY_FILE_KEY = 
		ConfigurableCategoryTermModifier.class.getName() + 
		".taxonomy.file";
	
	private static final char DELIM = ':';
    
    private static final Double DEFAULT_WT_DOUBLE = new Double(1.0); 
    
    private List removeCategoriesList;
    
	/**
	 * FileNotFoundException comes from the FileReader built in init when the taxonomy file cannot
	 * be opened.
	 */
	public ConfigurableCategoryTermModifier() throws FileNotFoundException
	{
		init();
	}
        
	private void init() throws FileNotFoundException
	{
		String taxonomyFile =
		    PropertyHolder.getProperty(TAXONOMY_FILE_KEY,
		        "CNLP-taxonomy.xml");
		// Sets the inherited taxonomy field; without the property, CNLP-taxonomy.xml is resolved
		// against the working directory.
		taxonomy = 
			TaxonomyIOFactory.getInstance().getReader().read(
					new FileReader(
					new File(taxonomyFile)));
		
        // Collect the categories handled by this filter
        List filterableCategories = new ArrayList();
        // Removal categories only join the filterable list and get no weight, so doFilterTerm
        // returns REMOVE for any term in them.
        removeCategoriesList = PropertyHolder.getListValue(REMOVE_CATEGORIES_LIST);
        if (removeCategoriesList != null && !removeCategoriesList.isEmpty()) 
        {
            filterableCategories.addAll(removeCategoriesList);
        }
        else
        {
        	log.debug("No remove categories specified. No property: " 
        			+ REMOVE_CATEGORIES_LIST + " defined.");
        }
		List categoryWeightsStrings = PropertyHolder.getListValue(CATEGORY_WEIGHT_KEY);
		if (categoryWeightsStrings != null && !categoryWeightsStrings.isEmpty())
		{
            Iterator iterator = categoryWeightsStrings.iterator();
			
			while (iterator.hasNext())
			{
				String categoryWeightString = (String)iterator.next();
				
                // Entries are split at the first colon, so "Person:2.5" yields category "Person"
                // and weight text "2.5".
                int index = categoryWeightString.indexOf(DELIM);
                
                // An entry with no colon (index -1) or a leading colon such as ":2.0" (index 0)
                // has no usable category and is skipped without logging.
                if (index > 0)
                {
                	String cat = categoryWeightString.substring(0,index);
                	String wtString = "1.0";
                	
                	// For "Person:" the colon is the last character, so the weight text stays
                	// "1.0".
                	if (index+1 < categoryWeightString.length())
                	{
                		wtString = categoryWeightString.substring(index+1);
                	}
                	
                	Double wt = StringHelper.getDouble(wtString);
                	
                	// A weight that getDouble cannot turn into a value, such as "Person:high",
                	// falls back to 1.0 rather than dropping the category.
                	if (wt == null)
                	{
                		wt = DEFAULT_WT_DOUBLE;
                	}
                	                    
                    // A category that is in both the removal list and the weight list is added
                    // twice; its weight means doFilterTerm keeps it.
                    filterableCategories.add(cat);
                	categoryWeights.put(cat,wt);
                } 				
			}
		}
		
		else
		{
			log.debug("No category weight map specified. No property: " 
					+ CATEGORY_WEIGHT_KEY + " defined.");
		}
		
        // With neither property set, the parent is never handed a category list.
        if (!filterableCategories.isEmpty())
        {
	        super.loadFilterableCategories(filterableCategories);
        }
        else
        {
            log.debug("No filterable categories found. No properties: " + REMOVE_CATEGORIES_LIST 
                    + " or " + CATEGORY_WEIGHT_KEY + 
                    " defined.");
        }
	}
	
	/**
	 * Decides the term's fate only from categoryWeights, so a weighted category means CHANGED and
	 * any other non-null category means REMOVE.
	 */
	public ModifierStatus doFilterTerm(Term term)
	{
		ModifierStatus status = ModifierStatus.NO_CHANGE;
		String cat = term.getCat();
		
		if (cat != null)
		{
			Double weightDouble = (Double)categoryWeights.get(cat);
			
			if (weightDouble != null) 
			{
				// Example: term weight "0.5" and category weight 2.0 give 0.5 * 2.0 = 1.0, stored
				// as "1.0"; a null term weight starts from 1.0, and 1.0 is also the fallback
				// handed to getDoublePrimitive.
				double termWt = 1.0;
				String termWtString = term.getWt();
				if (termWtString != null)
				{
					termWt = StringHelper.getDoublePrimitive(termWtString,1.0);
				}
				termWt *= weightDouble.doubleValue();
				term.setWt(String.valueOf(termWt));
				status = ModifierStatus.CHANGED;
			}
			else
			{
				status = ModifierStatus.REMOVE;
			}
		}
		else
		{
			// The status stays NO_CHANGE, so a term with no category passes through untouched.
			log.error("Bad Term - " + term.getOriginal());
		}
		return status;
	}

}
