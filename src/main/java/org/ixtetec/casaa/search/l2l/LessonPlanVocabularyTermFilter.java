/*
 * Removes terms that occur in too many documents of the lesson plan index. init reads a per-name
 * ratio, fetches the index reader through LessonPlanManager and IndexReaderManager, and sets the
 * document-frequency threshold to the index's document count times that ratio. processTerm checks
 * the term's stem, then its original form, against the "contents" field and marks it for removal
 * if either exceeds the threshold. It calls init again whenever no reader has been obtained yet
 * and a name is known.
 */
package org.ixtetec.casaa.search.l2l;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.index.IndexReader;
import org.ixtetec.casaa.lessonplans.LessonPlanManager;
import org.ixtetec.collMgmt.index.Index;
import org.ixtetec.collMgmt.lucene.index.IndexReaderManager;
import org.ixtetec.l2l.def.Term;
import org.ixtetec.l2l.format.AbstractModifier;
import org.ixtetec.l2l.format.ModifierStatus;
import org.ixtetec.l2l.format.TermModifier;
import org.ixtetec.utils.properties.PropertyHolder;

public class LessonPlanVocabularyTermFilter extends AbstractModifier implements TermModifier
{
    public static Log log = LogFactory.getLog(LessonPlanVocabularyTermFilter.class);
    
    private IndexReader indexReader;
    /**
     * Stays at Long.MAX_VALUE until init obtains a reader; processTerm only compares against it
     * once a reader exists.
     */
    private double MAX_DOC_FREQ = Long.MAX_VALUE;

    
    // Ratio of the index's document count above which a term is removed
    public static final String MAX_DOC_FREQ_RATIO_KEY = 
        LessonPlanVocabularyTermFilter.class.getName() + ".max.doc.freq.ratio";
    
    
    
    public boolean init(String name)
    {
        // If the reader cannot be obtained, init returns whatever the superclass init returned.
        boolean success = super.init(name);
        
        // The key is prefixed with the name given to init; a missing property gives a ratio of
        // 1.0.
        double maxDocFreqRatio = PropertyHolder.getDoubleProperty(
                name + "." + MAX_DOC_FREQ_RATIO_KEY,1.0);
        try
        {
            
            LessonPlanManager lessonPlanManager = LessonPlanManager.getInstance();
            if (lessonPlanManager != null)
            {
                Index index = lessonPlanManager.getIndex();
                if (index != null)
                {
                    log.debug("Attempting to load index from " + index.getLocation());
                    if (index.getLocation() != null)
                    {
                        indexReader = IndexReaderManager.getInstance().getIndexReader(index);
                        if (indexReader != null)
                        {
                            // For example, with 200 documents and a ratio of 0.25 the threshold is
                            // 50.0, so a term found in 51 documents is removed.
                            MAX_DOC_FREQ = indexReader.numDocs()*maxDocFreqRatio;
                            log.debug("Using MAX_DOC_FREQ - " + MAX_DOC_FREQ + " maxDocFreqRatio: " + maxDocFreqRatio + " , original num docs - " + indexReader.numDocs());
                            success = true;
                        }
                        else
                        {
                            log.error("Failed to obtain IndexReader for index @ " + index.getLocation());
                        }
                    }
                    else
                    {
                        log.error("No location defined for index - " + index.toString());
                    }                
                }
                else
                {
                    log.error("Failed to obtain lessonplan index");
                }
            }
            else
            {
                log.error("Failed to get LessonPlanManager instance.");
            }
        }
        catch(Exception e)
        {
            log.error("Failed to obtain reader for lessonplan index",e);
        }
        
        return success;
    }

    public ModifierStatus processTerm(Term term)
    {
        ModifierStatus status = ModifierStatus.NO_CHANGE;
        // Because init runs here on every call while the reader is missing, a failed first init is
        // retried with each later term.
        if (indexReader == null && name != null)
        {
            init(name);
        }
        
        // if it's still not there...
        if (indexReader != null)
        {
            try
            {
                // The stem is checked first; a stem that is too common removes the term without
                // looking up the original form.
                org.apache.lucene.index.Term luceneTerm = new org.apache.lucene.index.Term("contents", term.getStem());
                long docFreq = indexReader.docFreq(luceneTerm);
                if (docFreq > MAX_DOC_FREQ)
                {
                    status = ModifierStatus.REMOVE;
                }
                else
                {
                    // check the original form as well
                    luceneTerm = new org.apache.lucene.index.Term("contents",term.getOriginal());
                    // The original form can differ from the stem, so a term whose stem is within
                    // the threshold can still be removed here.
                    docFreq = indexReader.docFreq(luceneTerm);
                    if (docFreq > MAX_DOC_FREQ)
                    {
                        status = ModifierStatus.REMOVE;
                    }
                }
            }
            catch (IOException e)
            {
                // On a lookup failure the term is left unchanged.
                log.error("Failed to obtain info for frequency info for term - " + term.getStem(),e);
            }
        }
        else
        {
            log.error("No lessonplan index reader available for processing term.");
        }
        return status;
    }

}
