/*
 * Implements StandardsAlignmentService by holding a standards manager and a standards searcher
 * next to a class-wide logger; its one method, findSimilarStandards, takes alignment constraints
 * and a base standard and returns nothing.
 */
package org.ixtetec.casaa.service;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.alignment.AlignmentConstraints;
import org.ixtetec.casaa.search.StandardsSearcher;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.standards.StandardsManager;

/**
 * Business glue between {@link StandardsSearcher} and anything else. 
 * 
 */
public class StandardsAlignmentServiceImpl implements StandardsAlignmentService {
    /**
     * Static, so every instance of this class shares one logger.
     */
    private static Log log = LogFactory.getLog(StandardsAlignmentServiceImpl.class);
    private StandardsManager standardsManager;
    private StandardsSearcher standardsSearcher;
    
    /**
     * @see org.ixtetec.casaa.service.StandardsAlignmentService#findSimilarStandards(org.ixtetec.casaa.alignment.AlignmentConstraints, org.ixtetec.casaa.standards.Standard)
     */
    public void findSimilarStandards(AlignmentConstraints constraints, Standard baseStandard) {
    }

}
