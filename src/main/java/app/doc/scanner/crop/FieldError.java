package app.doc.scanner.crop;

/**
 * Why a crop cannot be made.
 */
public enum FieldError
{
    /**
     * The polygon's corners do not make a convex quadrilateral.
     */
    INVALID_SHAPE
}
