package org.ixtetec.casaa.service;

import org.ixtetec.casaa.alignment.AlignmentConstraints;
import org.ixtetec.casaa.standards.Standard;

/**
 * Service interface providing standards alignment actions.
 * 
 */
public interface StandardsAlignmentService {

    /**
     * Find similar standards for the passed-in standard with provided constraints.
     * 
     * @param constraints
     * @param baseStandard
     */
    public void findSimilarStandards(AlignmentConstraints constraints, Standard baseStandard);

}
