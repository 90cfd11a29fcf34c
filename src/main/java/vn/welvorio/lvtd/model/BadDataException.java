package vn.welvorio.lvtd.model;

/**
 * Thrown by DetailsParser when an entry's packed data is malformed.
 */
public class BadDataException extends Exception
{
    private static final long serialVersionUID = 1L;
}
