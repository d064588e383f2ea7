package ilog.views.eclipse.graphlayout.persistence;

import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.util.LayoutUtil;

import java.beans.PropertyDescriptor;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class contains configuration elements that are different according to
 * the type of the layout.
 * <p>
 * This class offers fine control on property persistence. It is used to
 * define scopes (that means the location of the target objects when the called
 * setters are executed). For instance, for a layout API, the properties set on
 * a node should not be folded in the global persistent configuration. So, the
 * configuration of such layout implementation registers the property of the
 * layout with this context, by using the method
 * {@link #addPersistentProperty(String, PersistenceContext)}.
 */
public final class LayoutPersistenceInfo {

	/**
	 * Scope indicating that the property should be persisted in the global
	 * persistent configuration of a layout
	 */
	public static final String GLOBAL_SCOPE = "global";

	/**
	 * Scope indicating that the property should be persisted at the node level
	 * of the persistent configuration of a layout
	 */
	public static final String NODE_SCOPE = "node";

	/**
	 * Scope indicating that the property should be persisted at the connection
	 * level of the persistent configuration of a layout
	 */
	public static final String CONNECTION_SCOPE = "connection";

	/**
	 * Scope indicating that the property should be persisted at the node level
	 * or the connection level of the persistent configuration of a layout
	 */
	public static final String NODE_OR_CONNECTION_SCOPE = "nodeOrConnection";

	/**
	 * Scope indicating that the property should be persisted at the label level
	 * of the persistent configuration of a layout. A label can be either a label
	 * in a node or a label in a connection.
	 */
	public static final String LABEL_SCOPE = "label";

	/**
	 * Scope indicating that the property should be persisted at the label level
	 * of the persistent configuration of a layout. A label should be contained
	 * in a node only.
	 */
	public static final String NODE_LABEL_SCOPE = "nodeLabel";

	/**
	 * Scope indicating that the property should be persisted at the label level
	 * of the persistent configuration of a layout. A label should be contained
	 * in a connection only.
	 */
	public static final String CONNECTION_LABEL_SCOPE = "connectionLabel";

	/**
	 * The default scope.
	 */
	public static final String DEFAULT_SCOPE = GLOBAL_SCOPE;

	private Map<String, PersistenceContext> persistentProperties = new HashMap<String, PersistenceContext>();


	/**
	 * Constructs a persistence info
	 */
	public LayoutPersistenceInfo() {
		super();
	}


	/**
	 * Adds a persistent property in the persistence context of a layout . This
	 * method should be used by a layout which needs a specific persistence
	 * context for a property:
	 * <ul>
	 * <li>A persistence context with another scope
	 * <li>A Java bean property whose values need to be persisted
	 * <li>A property which class cannot be inferred
	 * </ul>
	 * 
	 * If the method {@link #addPersistentProperty(String, PersistenceContext)}
	 * is called on an already existing property name in the layout
	 * configuration, the persistent property context is modified.
	 * 
	 * @param name
	 *            name of the property to persist
	 * @param context
	 *            context of persistence for the property
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>If the given property name <code>name</code> is
	 *                <code>null</code>.
	 *                <li>If the given property name <code>name</code> is an
	 *                empty string.
	 *                <li>If <code>context</code> is <code>null</code>.
	 *                </ul>
	 */
	public void addPersistentProperty(String name, PersistenceContext context) {
		if (name == null) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutPersistenceInfo_NullPropertyNameException);
		}
		if (name.length() == 0) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutPersistenceInfo_EmptyPropertyNameException);
		}
		if (context == null) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutPersistenceInfo_NullContextException);
		}
		persistentProperties.put(name, context);
	}


	/**
	 * Removes a property from the persistence configuration from layout.
	 * 
	 * @param name
	 *            the name of the layout property
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>If the given property name <code>name</code> is
	 *                <code>null</code>.
	 *                <li>If the given property name <code>name</code> is an
	 *                empty string.
	 *                <li>If the given property name <code>name</code> is not
	 *                in the set of persistent properties
	 *                </ul>
	 */
	public void removePersistentProperty(String name) {
		if (name == null) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutPersistenceInfo_NullPropertyNameException);
		}
		if (name.length() == 0) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutPersistenceInfo_EmptyPropertyNameException);
		}
		if (!persistentProperties.containsKey(name)) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutPersistenceInfo_UnremovablePropertyNameException);
		}
		persistentProperties.remove(name);
	}


	/**
	 * Returns the names of the properties of the layout that are registered in
	 * the persistence manager.
	 * 
	 * @return a collection of Strings that represent the layout property names
	 *         that are registered in the persistence context
	 */
	public Collection<String> getPersistentPropertyNames() {
		return Collections.unmodifiableSet(persistentProperties.keySet());
	}


	/**
	 * Returns the persistence context of the layout property name
	 * 
	 * @param name
	 *            the name of the property
	 * 
	 * @return the persistence context of the layout property
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>If the given property name <code>name</code> is
	 *                <code>null</code>.
	 *                <li>If the given property name <code>name</code> is an
	 *                empty string.
	 *                <li>If the given property name <code>name</code> does
	 *                not exists in the persistent property keys
	 *                </ul>
	 */
	public PersistenceContext getPersistenceContext(String name) {
		if (name == null) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutPersistenceInfo_NullPropertyNameException);
		}
		if (name.length() == 0) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutPersistenceInfo_EmptyPropertyNameException);
		}
		if (!persistentProperties.containsKey(name)) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutPersistenceInfo_UnremovablePropertyNameException);
		}
		return persistentProperties.get(name);
	}


	/**
	 * Returns <code>true</code> if the property is persistent for the given
	 * edit context.
	 */
	public boolean isPersistentProperty(PropertyDescriptor pd, LayoutPersistenceEditContext context) {
		if (pd == null) {
			throw new IllegalArgumentException(
					GraphLayoutMessages.LayoutPersistenceInfo_NullPropertyDescriptorException);
		}
		if (!persistentProperties.containsKey(pd.getName())) {
			return false;
		}
		String scope = persistentProperties.get(pd.getName()).getScope();
		boolean localProperty = LayoutUtil.isLocalProperty(pd);
		if (GLOBAL_SCOPE.equals(scope) && !localProperty) {
			return true;
		} else if (localProperty) {
			if (NODE_SCOPE.equals(scope)) {
				return LayoutUtil.isNode(context.getEditPart());
			} else if (CONNECTION_SCOPE.equals(scope)) {
				return LayoutUtil.isConnection(context.getEditPart());
			} else if (NODE_OR_CONNECTION_SCOPE.equals(scope)) {
				if (LayoutUtil.isNode(context.getEditPart()) || LayoutUtil.isConnection(context.getEditPart())) {
					return true;
				}
			} else if (NODE_LABEL_SCOPE.equals(scope)) {
				return LayoutUtil.isNodeLabel(context.getEditPart());
			} else if (CONNECTION_LABEL_SCOPE.equals(scope)) {
				return LayoutUtil.isConnectionLabel(context.getEditPart());
			} else if (LABEL_SCOPE.equals(scope)) {
				return LayoutUtil.isLabel(context.getEditPart());
			}
		}
		return false;
	}

	/**
	 * This class represents the access context of a layout property. It is
	 * available via the {@link LayoutPersistenceInfo}
	 */
	public final static class PersistenceContext {

		private String scope = DEFAULT_SCOPE;


		/**
		 * Create a new persistent context
		 * 
		 * @param scope
		 *            of the persistence context
		 */
		public PersistenceContext(String scope) {
			if (!isScopeCorrect(scope)) {
				throw new IllegalArgumentException(
						GraphLayoutMessages.LayoutPersistenceInfo_InvalidScopeIdentifierException);
			}
			this.scope = scope;
		}

		/**
		 * Test if a scope is a valid value or not
		 * 
		 * @param scope
		 *            the scope to test
		 * @return <code>true</code> if the scope is correct and
		 *         <code>false</code> otherwise
		 */
		private boolean isScopeCorrect(String scope) {
			if (GLOBAL_SCOPE.equals(scope)) {
				return true;
			} else if (NODE_SCOPE.equals(scope)) {
				return true;
			} else if (CONNECTION_SCOPE.equals(scope)) {
				return true;
			} else if (NODE_OR_CONNECTION_SCOPE.equals(scope)) {
				return true;
			} else if (NODE_LABEL_SCOPE.equals(scope)) {
				return true;
			} else if (CONNECTION_LABEL_SCOPE.equals(scope)) {
				return true;
			} else if (LABEL_SCOPE.equals(scope)) {
				return true;
			}

			return false;
		}


		/**
		 * Returns the scope of the property. Possible values are:
		 * <ul>
		 * <li>NODE_SCOPE: the property must only be persisted on nodes
		 * <li>CONNECTION_SCOPE: the property must only be persisted on
		 * connections
		 * <li>NODE_OR_CONNECTION_SCOPE: the property must only be persisted on
		 * nodes or connections
		 * <li>GLOBAL_SCOPE: the property must be persisted in the global scope.
		 * This value is the default value.
		 * <li>LABEL_SCOPE: the property must only be persisted on labels (may
		 * be on nodes or connections)
		 * <li>NODE_LABEL_SCOPE: the property must only be persisted on labels
		 * contained in nodes
		 * <li>CONNECTION_LABEL_SCOPE: the property must only be persisted on
		 * labels contained in connections
		 * </ul>
		 * 
		 * @return the scope of the persistence of the property
		 */
		public final String getScope() {
			return scope;
		}
	}
}
