/*
 * Stand-in for the graph layout runtime that no package registry serves: bean information
 * that shows only the named layout parameters.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ParameterBeanInfo extends SimpleBeanInfo {
  private final Class<?> beanClass;
  private final String[] names;

  protected ParameterBeanInfo(Class<?> beanClass, String... names) {
    this.beanClass = beanClass;
    this.names = names;
  }

  @Override
  public BeanDescriptor getBeanDescriptor() {
    return new BeanDescriptor(beanClass);
  }

  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    PropertyDescriptor[] result = new PropertyDescriptor[names.length];
    try {
      for (int i = 0; i < names.length; i++) {
        result[i] = new PropertyDescriptor(names[i], beanClass);
      }
    } catch (IntrospectionException e) {
      throw new IllegalStateException(e);
    }
    return result;
  }
}
