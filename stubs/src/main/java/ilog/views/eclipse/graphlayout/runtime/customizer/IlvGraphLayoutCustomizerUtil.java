/*
 * Stand-in for the graph layout runtime that no package registry serves: the per-node and
 * per-link parameters of the layouts, written from the plug-in's calls.
 */
package ilog.views.eclipse.graphlayout.runtime.customizer;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Graph layouts have one per-node and one per-link parameter, <code>fixed</code>, read with
 * isFixed(Object) and written with setFixed(Object, boolean). Label layouts have none.
 */
public final class IlvGraphLayoutCustomizerUtil {
  private static final String FIXED = "fixed";

  private IlvGraphLayoutCustomizerUtil() {
  }

  public static String[] getNodePropertyNames(Class<?> layoutClass) {
    return isGraphLayout(layoutClass) ? new String[] { FIXED } : new String[0];
  }

  public static String[] getLinkPropertyNames(Class<?> layoutClass) {
    return getNodePropertyNames(layoutClass);
  }

  public static boolean isNodeProperty(String name, Class<?> layoutClass) {
    return FIXED.equals(name) && isGraphLayout(layoutClass);
  }

  public static boolean isLinkProperty(String name, Class<?> layoutClass) {
    return isNodeProperty(name, layoutClass);
  }

  public static PropertyDescriptor getNodePropertyDescriptor(String name, Class<?> layoutClass) {
    if (!isNodeProperty(name, layoutClass)) {
      return null;
    }
    try {
      return new FixedDescriptor();
    } catch (IntrospectionException e) {
      throw new IllegalStateException(e);
    }
  }

  public static PropertyDescriptor getLinkPropertyDescriptor(String name, Class<?> layoutClass) {
    return getNodePropertyDescriptor(name, layoutClass);
  }

  private static boolean isGraphLayout(Class<?> layoutClass) {
    return layoutClass != null && IlvGraphLayout.class.isAssignableFrom(layoutClass);
  }

  /** The "fixed" parameter; its accessors take the node or link first. */
  private static final class FixedDescriptor extends PropertyDescriptor {
    FixedDescriptor() throws IntrospectionException {
      // no method names: java.beans would reject accessors that take the node or link
      super(FIXED, IlvGraphLayout.class, null, null);
    }

    @Override
    public Method getReadMethod() {
      return method("isFixed", Object.class);
    }

    @Override
    public Method getWriteMethod() {
      return method("setFixed", Object.class, boolean.class);
    }

    @Override
    public Class<?> getPropertyType() {
      return boolean.class;
    }

    private static Method method(String name, Class<?>... types) {
      try {
        return IlvGraphLayout.class.getMethod(name, types);
      } catch (NoSuchMethodException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
