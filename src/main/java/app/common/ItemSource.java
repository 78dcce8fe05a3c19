/*
 * Joins BaseSource and SourceMarker into one generic type that adds no members.
 */
package app.common;

import app.base.BaseSource;
import app.base.SourceMarker;

public interface ItemSource<E> extends BaseSource,SourceMarker {

}
