/**
 * Order used by ParticleSystem.sort: negative, zero or positive as a comes before, with or after b.
 */
public interface ObjectComparator {
    /**
     * Only the sign of the result carries meaning.
     */
    int compare(Object a, Object b);
}
