/*
 * Base for logback appender factories that keeps a name, a property map and a trimmed view of the
 * given SAX event list.
 */
package app.logging.appender;

import ch.qos.logback.core.joran.event.SaxEvent;
import ch.qos.logback.core.sift.AppenderFactory;

import java.util.List;
import java.util.Map;

public abstract class AbstractTemplateBase<E> implements AppenderFactory<E> {

  protected String name;
  protected Map<String, String> properties;
  final List<SaxEvent> items;

  protected AbstractTemplateBase(List<SaxEvent> list,   String name, Map<String, String> properties) {
    this.items = trim(list);
    this.name = name;
    this.properties = properties;
  }

  /**
   * Drops the first and the last element of the list.
   * @param list
   * @return
   */
  List<SaxEvent> trim(List<SaxEvent> list) {
    // subList is a view of the caller's list, not a copy; 5 events keep indexes 1 to 3, and fewer
    // than 2 elements make subList throw.
    int len = list.size();
    return list.subList(1, len - 1);
  }


}
