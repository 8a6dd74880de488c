package org.ixtetec.casaa.alignment;

/**
 * Constraints for finding standards similar to a base standard
 * (see StandardsAlignmentService.findSimilarStandards). No constraint is defined yet.
 */
public class AlignmentConstraints {
}
