/*
 * Makes RouteDao concrete without adding any query.
 */
package dao;

import java.util.Collections;
import java.util.List;

public final class RouteDaoImpl extends RouteDao {
  // No column of `routes` needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
