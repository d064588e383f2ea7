package ilog.views.eclipse.graphlayout.util;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.eclipse.graphlayout.GraphLayoutMessages;
import ilog.views.eclipse.graphlayout.GraphLayoutPlugin;
import ilog.views.eclipse.graphlayout.IGrapherEditPart;
import ilog.views.eclipse.graphlayout.Log;
import ilog.views.eclipse.graphlayout.labellayout.ILabelEditPart;
import ilog.views.eclipse.graphlayout.persistence.LayoutPersistenceEditContext;
import ilog.views.eclipse.graphlayout.persistence.LayoutPersistenceInfo;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.grid.IlvGridLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.IlvLabelLayout;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelDescriptor;
import ilog.views.eclipse.graphlayout.runtime.labellayout.annealing.IlvAnnealingLabelLayout;
import ilog.views.eclipse.graphlayout.source.ILayoutSource;
import ilog.views.eclipse.graphlayout.source.IPersistentLayoutSource;

import java.beans.PropertyDescriptor;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.gef.EditPart;
import org.eclipse.osgi.util.NLS;

/**
 * Provider of default values for layout properties of various graph layout classes,
 * depending on the provided {@link LayoutEditContext edit context}.
 * <p>
 * For a given <code>Class layoutClass</code>, <code>PropertyDescriptor property</code>
 * and <code>LayoutEditContext editContext</code>, the default value is obtained thanks to the
 * method {@link #getDefaultValue(Class, PropertyDescriptor, LayoutSimpleEditContext)}
 * where <code>layoutClass</code> is the class of the graph layout or label layout.
 * <p>
 * The default values are cached in a registry in order to not have to compute them twice.
 * <p>
 * This provider can also be used to configure the parameters of a graph or a label layout with
 * their default values in the specified context of application using the method
 * {@link #configureLayout(Object, LayoutSimpleEditContext)}.
 * </p>
 */
public class LayoutDefaultValueProvider {

	/**
	 * Default value for the threshold used to compare properties of <code>double</code> type, used
	 * by default in methods <code>{@link #compare(Object, Object) compare}</code>. At present,
	 * this constant defines an equality between values whose difference is lower than
	 * <code>0.049</code>. Developers can change this value thanks to the methods
	 * <code>{@link #getSignificantDelta() getSignificantDelta}</code> and
	 * <code>{@link #setSignificantDelta(double) setSignificantDelta}</code>.
	 */
	public static final double DEFAULT_SIGNIFICANT_DELTA = 0.049d;

	/**
	 * {@link LayoutDefaultValueRegistry} of the provider. It is used to cache the default
	 * values already provided.
	 */
	private LayoutDefaultValueRegistry registry;

	/**
	 * Default instances keyed by class name, used to read the default values of the layout
	 * properties in {@link #getDefaultValueImpl(Class, PropertyDescriptor, EditPart)}. Each
	 * instance is created only once and reused when needed.
	 */
	private Map<String, Object> defaultInstances;

	/**
	 * Threshold used to compare properties of <code>double</code> type with method
	 * <code>{@link #compare(Object, Object) compare}</code>. Its default value is
	 * {@link #DEFAULT_SIGNIFICANT_DELTA}.
	 */
	private double significantDelta = DEFAULT_SIGNIFICANT_DELTA;

	/**
	 * Creates a instance of <code>LayoutDefaultValueProvider</code>.
	 * 
	 * @see #DEFAULT_SIGNIFICANT_DELTA
	 */
	public LayoutDefaultValueProvider() {
		// This map is filled before createRegistry() runs, because createRegistry() can be
		// overridden and it is called from the constructor. An override therefore runs before the
		// fields of its own subclass are initialized.
		this.defaultInstances = new HashMap<String, Object>();
		this.setRegistry(this.createRegistry());
	}

	/**
	 * Returns <code>true</code> if the two provided objects are equals. If the first object is
	 * <code>null</code>, returns <code>true</code> only if the other object is
	 * <code>null</code>, else calls the <code>equals()</code> method of the first object.
	 * 
	 * @param first The first object to compare.
	 * @param second The second object to compare.
	 * @return <code>true</code> if the two provided objects are equals.
	 */
	@Deprecated
	protected static final boolean areEquals(final Object first, final Object second) {
		// Plain equals() is used here, with no tolerance. Equal values of different numeric types,
		// such as Integer 1 and Double 1.0, compare as different.
		if (first == null) {
			return second == null;
		}
		return first.equals(second);
	}

	/**
	 * Returns the value used as threshold to compare properties of <code>double</code> type with
	 * the method <code>{@link #compare(Object, Object) compare}</code>. The default value is
	 * <code>{@link #DEFAULT_SIGNIFICANT_DELTA}</code>.
	 * 
	 * @return The value used as threshold to compare properties of <code>double</code> type with
	 *         the method <code>{@link #compare(Object, Object) compare}</code>.
	 * @see #setSignificantDelta(double)
	 * @see #DEFAULT_SIGNIFICANT_DELTA
	 */
	public double getSignificantDelta() {
		return this.significantDelta;
	}

	/**
	 * Sets the value used as threshold to compare properties of <code>double</code> type with
	 * the method <code>{@link #compare(Object, Object) compare}</code>. The default value is
	 * <code>{@link #DEFAULT_SIGNIFICANT_DELTA}</code>.
	 * 
	 * @param significantDelta The new value used as threshold to compare properties of
	 *            <code>double</code> type.
	 * @see #getSignificantDelta()
	 * @see #DEFAULT_SIGNIFICANT_DELTA
	 */
	public void setSignificantDelta(final double significantDelta) {
		// No range check is made. With zero or a negative delta, no two numbers compare equal, not
		// even identical ones, because Math.abs never gives a value below zero.
		this.significantDelta = significantDelta;
	}

	/**
	 * Compares two objects.
	 * <p>
	 * In the particular case of numeric values, two values are equals here if they differ by
	 * less than the {@link #getSignificantDelta() significant delta}. In the same way, two
	 * {@link IlvPoint}s or two {@link IlvRect}s are equal if each component differs by less
	 * than the significant delta.
	 * </p>
	 * 
	 * @param obj1 The first object to compare.
	 * @param obj2 The second object to compare.
	 * @return <code>true</code> if the two objects are equals, <code>false</code> otherwise.
	 */
	public final boolean compare(final Object obj1, final Object obj2) {
		// Without a context, every property of nested layouts is compared, not only the persistent
		// ones.
		return this.compare(obj1, obj2, null);
	}

	/**
	 * Compares two objects, taking into account the manner <code>double</code> values are compared
	 * (see {@link #compare(Object, Object)}).
	 * 
	 * @param obj1 The first object to compare.
	 * @param obj2 The second object to compare.
	 * @param context The context of the comparison.
	 * @return <code>true</code> if the two objects are equals, <code>false</code> otherwise.
	 */
	public final boolean compare(final Object obj1, final Object obj2, final LayoutPersistenceEditContext context) {
		if (obj1 == null) {
			return obj2 == null;
		}
		// Layouts are compared property by property. The class must match exactly, so a subclass
		// instance never equals its superclass instance. Properties that hold layouts recurse back
		// into this method, so nested sub-layouts are compared deeply too.
		if ((obj1 instanceof IlvGraphLayout) || (obj1 instanceof IlvLabelLayout)) {
			if (obj2 == null) {
				return false;
			}
			if (!obj2.getClass().equals(obj1.getClass())) {
				return false;
			}
			final PropertyDescriptor[] descriptors = GraphLayoutPlugin.getDefault().getPropertyDescriptorProvider()
					.getPropertyDescriptors(obj1.getClass(), LayoutPropertyDescriptorProvider.GLOBAL_PROPERTIES);
			LayoutPersistenceInfo persistenceInfo = null;
			// The comparison is restricted to persistent properties only when a persistence
			// context is given. Otherwise every descriptor returned by the provider is compared.
			if (context != null) {
				persistenceInfo = GraphLayoutPlugin.getDefault().getPersistenceInformation(obj1.getClass(),
						context.getEditorPart());
			}
			for (final PropertyDescriptor element : descriptors) {
				if ((persistenceInfo == null) || persistenceInfo.isPersistentProperty(element, context)) {
					try {
						if (!this.compare(element.getReadMethod().invoke(obj1), element.getReadMethod().invoke(obj2),
								context)) {
							return false;
						}
					} catch (final Throwable e) {
						// If a property cannot be read, the error is logged and the layouts count
						// as different. The comparison never throws.
						Log.error(GraphLayoutPlugin.getDefault(), 39, e.getLocalizedMessage(), e);
						return false;
					}
				}
			}
			return true;
		} else if ((obj1 instanceof Number) || (obj2 instanceof Number)) {
			// Numbers of any type are compared as doubles within the significant delta. For
			// example, Integer 3 and Double 3.04 are equal with the default delta of 0.049.
			return obj2 != null && this.areApproximatelyEquals(((Number) obj1).doubleValue(), ((Number) obj2).doubleValue());
		} else if ((obj1 instanceof IlvPoint) || (obj2 instanceof IlvPoint)) {
			return this.areApproximatelyEquals((IlvPoint) obj1, (IlvPoint) obj2);
		} else if ((obj1 instanceof IlvRect) || (obj2 instanceof IlvRect)) {
			return this.areApproximatelyEquals((IlvRect) obj1, (IlvRect) obj2);
		}
		return obj1.equals(obj2);
	}

	/**
	 * Checks that the difference between the two given <code>double</code> values is below 
	 * the {@link #getSignificantDelta() significant delta}.
	 * 
	 * @param value1 A <code>double</code>.
	 * @param value2 A <code>double</code>.
	 * @return <code>true</code> if the difference between the two given <code>double</code> values 
	 *          is below the significant delta.
	 */
	private boolean areApproximatelyEquals(final double value1, final double value2) {
		// The comparison is strict. With the default delta, 2.0 and 2.04 are equal, while 2.0 and
		// 2.05 are not.
		if (Math.abs(value1 - value2) < this.getSignificantDelta()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks that the difference between each coordinate of the two given points is below 
	 * the {@link #getSignificantDelta() significant delta}.
	 * 
	 * @param point1 A <code>IlvPoint</code>.
	 * @param point2 A <code>IlvPoint</code>.
	 * @return <code>true</code> if the difference between each coordinate of the two given points 
	 *          is below the significant delta.
	 */
	private boolean areApproximatelyEquals(final IlvPoint point1, final IlvPoint point2) {
		if (point1 == null) {
			return point2 == null;
		}
		if (point2 == null) {
			return false;
		}
		if (this.areApproximatelyEquals(point1.getX(), point2.getX()) && this.areApproximatelyEquals(point1.getY(), point2.getY())) {
			return true;
		}
		return false;
	}

	/**
	 * Checks that the difference between each dimension of the two given rectangles is below 
	 * the {@link #getSignificantDelta() significant delta}.
	 * 
	 * @param rectangle1 A <code>IlvRect</code>.
	 * @param rectangle2 A <code>IlvRect</code>.
	 * @return <code>true</code> if the difference between each dimension of the two given rectangles 
	 *          is below the significant delta.
	 */
	private boolean areApproximatelyEquals(final IlvRect rectangle1, final IlvRect rectangle2) {
		if (rectangle1 == null) {
			return rectangle2 == null;
		}
		if (rectangle2 == null) {
			return false;
		}
		if (this.areApproximatelyEquals(rectangle1.getX(), rectangle2.getX())
				&& this.areApproximatelyEquals(rectangle1.getY(), rectangle2.getY())
				&& this.areApproximatelyEquals(rectangle1.getWidth(), rectangle2.getWidth())
				&& this.areApproximatelyEquals(rectangle1.getHeight(), rectangle2.getHeight())) {
			return true;
		}
		return false;
	}

	/**
	 * Creates a registry used to cache the default values already provided.
	 * <p>
	 * This method can be overridden to customize the type of registry used.
	 * </p>
	 * 
	 * @return A {@link LayoutDefaultValueRegistry registry} of default values.
	 * @see LayoutDefaultValueRegistry
	 */
	protected LayoutDefaultValueRegistry createRegistry() {
		return new LayoutDefaultValueRegistry();
	}

	/**
	 * Returns the {@link LayoutDefaultValueRegistry registry} of default values, used to cache the
	 * default values already provided.
	 * 
	 * @return The {@link LayoutDefaultValueRegistry registry} of default values, used to cache the
	 *         default values already provided.
	 */
	protected LayoutDefaultValueRegistry getRegistry() {
		return this.registry;
	}

	/**
	 * Sets the {@link LayoutDefaultValueRegistry registry} of default values, used to cache the
	 * default values already provided.
	 * 
	 * @param newRegistry The {@link LayoutDefaultValueRegistry registry} of default values, used to
	 *            cache the default values already provided.
	 */
	private void setRegistry(final LayoutDefaultValueRegistry newRegistry) {
		// A createRegistry() override that returns null makes the constructor fail here.
		if (newRegistry == null) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_NullDefaultValueRegistryException);
		}
		this.registry = newRegistry;
	}

	/**
	 * Returns the default value of the property described by the given <code>PropertyDescriptor</code>,
	 * for the given <code>Class</code> layoutClass and for the specified {@link LayoutEditContext edit context}.
	 * <p>
	 * The method throws a <code>LayoutMultipleDefaultValueException</code> if the default
	 * values for the different {@link EditPart}s are not all equals.
	 * </p>
	 * 
	 * @param layoutClass A graph layout class or a label layout class. Should not be
	 *            <code>null</code>
	 * @param descriptor A <code>PropertyDescriptor</code> for a property of the layout
	 *            <code>Class</code>.
	 * @param editContext The {@link LayoutEditContext edit context} used to obtain the default value.
	 * @return The default value of the property, depending on the value returned by the other
	 *         methods of {@link LayoutDefaultValueProvider}.
	 * @throws LayoutDefaultValueException If an error occurred in the process.
	 * @throws LayoutMultipleDefaultValueException If the default values of the different
	 *             {@link EditPart}s are not all equals.
	 */
	public final Object getDefaultValue(final Class<?> layoutClass, final PropertyDescriptor descriptor,
			final LayoutEditContext editContext) throws LayoutDefaultValueException, LayoutMultipleDefaultValueException {
		if (editContext == null) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_NullEditContextErrorMessage);
		}

		// The default instance is created with setUseDefaultParameters(true), so reading this
		// property from it would give true. Reporting false stops configureLayout from switching
		// the flag on. This check comes before the edit parts are read, so it works even when the
		// context holds no parts.
		if ((IlvGraphLayout.class.isAssignableFrom(layoutClass) || IlvLabelLayout.class.isAssignableFrom(layoutClass))
				&& descriptor.getName().equals("useDefaultParameters")) {
			return false;
		}
		// If the provided LayoutEditContext holds a single EditPart,
		// simply returns the default value obtained for the edit part.
		final Iterator<? extends EditPart> iterator = editContext.getEditParts().iterator();
		// The context must hold at least one edit part; the deprecated Collection overload checks
		// this before building one. The first part's value is the reference that every other
		// part's value must match.
		LayoutSimpleEditContext simpleEditContext = new LayoutSimpleEditContext(iterator.next());
		// The target descriptor is carried over to each single-part context so that the
		// grid-layout sub-layout defaults below still apply.
		simpleEditContext.setTargetPropertyDescriptor(editContext.getTargetPropertyDescriptor());
		final Object value1 = this.getDefaultValue(layoutClass, descriptor, simpleEditContext);
		while (iterator.hasNext()) {
			simpleEditContext = new LayoutSimpleEditContext(iterator.next());
			simpleEditContext.setTargetPropertyDescriptor(editContext.getTargetPropertyDescriptor());
			final Object value2 = this.getDefaultValue(layoutClass, descriptor, simpleEditContext);
			// Checks the default values found for different edit parts.
			if (!this.compare(value1, value2)) {
				throw new LayoutMultipleDefaultValueException(GraphLayoutMessages.LayoutDefaultValueProvider_DifferentDefaultValuesException,
						layoutClass, descriptor);
			}
		}
		return value1;
	}

	/**
	 * Returns the default value of the property described by the given <code>PropertyDescriptor</code>,
	 * for the given <code>Class</code> layoutClass and for the specified structure edit context.
	 * 
	 * @param layoutClass A graph layout class or a label layout class. Should not be
	 *            <code>null</code>
	 * @param descriptor A <code>PropertyDescriptor</code> for a property of the layout
	 *            <code>Class</code>.
	 * @param context The {@link LayoutSimpleEditContext edit context} used to obtain the default value.
	 * @return The default value of the property, depending on the value returned by the other
	 *         methods of {@link LayoutDefaultValueProvider}.
	 * @throws LayoutDefaultValueException If an error occurred in the process.
	 */	
	public Object getDefaultValue(final Class<?> layoutClass, final PropertyDescriptor descriptor,
			final LayoutSimpleEditContext context) throws LayoutDefaultValueException {
		if (layoutClass == null) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_NullLayoutClassException);
		}
		if (descriptor == null) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_NullPropertyDescriptorException);
		}
		if (context == null) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_NullEditContextErrorMessage);
		}

		if ((IlvGraphLayout.class.isAssignableFrom(layoutClass) || IlvLabelLayout.class.isAssignableFrom(layoutClass))
				&& descriptor.getName().equals("useDefaultParameters")) {
			return false;
		}
		// A grid layout used as the layout of connected components gets fixed defaults. These are
		// returned before the registry is consulted, so they are never cached. A new IlvRect is
		// built on each call, so no two callers share one instance.
		if (IlvGridLayout.class.equals(layoutClass)) {
			if ((context.getTargetPropertyDescriptor() != null)
					&& "layoutOfConnectedComponents".equals(context.getTargetPropertyDescriptor().getName())) {
				if ("layoutMode".equals(descriptor.getName())) {
					return 0;
				} else if ("layoutRegion".equals(descriptor.getName())) {
					// Always uses the same default layout region.
					return new IlvRect(0, 0, 800, 800);
				}
			}
		}
		// The edit part's class is part of the registry key. The context must therefore hold a
		// non-null edit part.
		final EditPart editPart = context.getEditPart();
		// The value obtained is registered in the layout value registry in order to reuse it
		// for other applications of the layout on the same kind of edit part.
		if (!this.getRegistry().contains(editPart.getClass(), layoutClass, descriptor.getName())) {
			// The sub-layout is read from the shared default instance and then configured with a
			// cloned context. The clone's target descriptor is set to this property, so that
			// nested lookups (such as the grid case above) see it while the caller's context stays
			// unchanged.
			if ("layoutOfConnectedComponents".equals(descriptor.getName())) {
				LayoutSimpleEditContext editContext = context.clone();
				editContext.setTargetPropertyDescriptor(descriptor);
				Object subLayout = this.getDefaultValueImpl(layoutClass, descriptor, editPart);
				if (subLayout != null) {
					subLayout = this.configureLayout(subLayout, editContext);
				}
				// A null sub-layout is stored as well, so the lookup is not repeated on the next
				// call.
				this.getRegistry().add(layoutClass, descriptor.getName(), subLayout);
			} else if (IlvAnnealingLabelLayout.class.isAssignableFrom(layoutClass) && editPart instanceof ILabelEditPart) {
				final IlvAnnealingLabelDescriptor labelDescriptor = ((ILabelEditPart) editPart).createLabelDescriptor();
				if (labelDescriptor != null) {
					this.getRegistry().setAsReference(editPart.getClass(), layoutClass.asSubclass(IlvAnnealingLabelLayout.class), labelDescriptor);
					return this.getRegistry().get(editPart.getClass(), layoutClass, descriptor.getName());
				}
				// If the label edit part gives no descriptor, the default instance of the layout
				// class is used instead.
				this.getRegistry().add(layoutClass, descriptor.getName(),
						this.getDefaultValueImpl(layoutClass, descriptor, editPart));
			} else {
				this.getRegistry().add(layoutClass, descriptor.getName(), this.getDefaultValueImpl(layoutClass, descriptor, editPart));
			}
		}
		// The value is always read back from the registry rather than returned directly, so
		// callers receive whatever the registry holds for this edit part class.
		return this.getRegistry().get(editPart.getClass(), layoutClass, descriptor.getName());
	}

	/**
	 * Returns the default value of the property described by the given <code>PropertyDescriptor</code>,
	 * for the given <code>Class</code> layoutClass and for the specified <code>EditPart</code>.
	 * 
	 * @param layoutClass A graph layout class or a label layout class. Should not be
	 *            <code>null</code>
	 * @param descriptor A <code>PropertyDescriptor</code> for a property of the layout
	 *            <code>Class</code>.
	 * @param editPart The <code>EditPart</code> used to obtain the default value. Should not be
	 *            <code>null</code>
	 * @return The default value of the property, depending on the value returned by the other
	 *         methods of <code>LayoutDefaultValueProvider</code>.
	 * @throws LayoutDefaultValueException If an error occurred in the process.
	 * @deprecated Use {@link #getDefaultValue(Class, PropertyDescriptor, LayoutSimpleEditContext)} instead.
	 */
	@Deprecated
	public Object getDefaultValue(final Class<?> layoutClass, final PropertyDescriptor descriptor,
			final EditPart editPart) throws LayoutDefaultValueException {
		if (editPart == null) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_NullEditPartException);
		}
		// Only a null edit part is checked here; the other arguments are checked by the method
		// this delegates to.
		return this.getDefaultValue(layoutClass, descriptor, new LayoutSimpleEditContext(editPart));
	}

	/**
	 * Returns the default value of the property described by the given <code>PropertyDescriptor</code>,
	 * for the given layout <code>Class</code> and for the specified set of edit parts.
	 * <p>
	 * Be warned that this method throws a <code>LayoutMultipleDefaultValueException</code>
	 * if the default values for the different <code>EditPart</code>s are not all equals.
	 * </p>
	 * 
	 * @param layoutClass A layout class. Should not be <code>null</code>.
	 * @param descriptor A <code>PropertyDescriptor</code> for a property of the layout
	 *            <code>Class</code>.
	 * @param editParts A <code>Collection</code> of <code>EditPart</code>s used to
	 *            obtain the default value. Should not be empty and should not contain
	 *            <code>null</code> references.
	 * @return The right default value of the property, depending on the value returned by the other
	 *         methods of <code>LayoutDefaultValueProvider</code>.
	 * @throws LayoutDefaultValueException If an error occurred in the process or if the
	 *             collection is empty.
	 * @throws LayoutMultipleDefaultValueException If the default values of the different
	 *             <code>EditPart</code>s are not all equals.
	 * @deprecated Use {@link #getDefaultValue(Class, PropertyDescriptor, LayoutEditContext)} instead.
	 */
	@Deprecated
	public final Object getDefaultValue(final Class<?> layoutClass, final PropertyDescriptor descriptor,
			final Collection<? extends EditPart> editParts) throws LayoutDefaultValueException,
			LayoutMultipleDefaultValueException {
		// This check comes before the LayoutEditContext is built, so an empty collection fails
		// with a LayoutDefaultValueException.
		if (editParts.isEmpty()) {
			throw new LayoutDefaultValueException(GraphLayoutMessages.LayoutDefaultValueProvider_EmptyEditPartsSetException,
					layoutClass, descriptor);
		}
		return this.getDefaultValue(layoutClass, descriptor, new LayoutEditContext(editParts));
	}

	/**
	 * Returns <code>true</code> if the specified <code>value</code> and the default
	 * value of the property described by the given <code>PropertyDescriptor</code>,
	 * for the given <code>Class</code> layoutClass and for the specified {@link LayoutEditContext edit context},
	 * are equal.
	 * <p>
	 * The method throws a <code>LayoutMultipleDefaultValueException</code> if the default
	 * values for the different {@link EditPart}s are not all equals.
	 * </p>
	 * 
	 * @param layoutClass A graph layout class or a label layout class. Should not be
	 *            <code>null</code>
	 * @param descriptor A <code>PropertyDescriptor</code> for a property of the layout
	 *            <code>Class</code>.
	 * @param editContext The {@link LayoutEditContext edit context} used to obtain the default value.
	 * @param value The value to test against the default one.
	 * @return <code>true</code> if the default value depending on the specified
	 *         <code>EditContext</code> and the specified <code>value</code>
	 *         are equals.
	 * @throws LayoutDefaultValueException If an error occurred in the process.
	 * @throws LayoutMultipleDefaultValueException If the default values of the different
	 *             <code>EditPart</code>s are not all equals.
	 */
	public boolean isDefaultValue(final Class<?> layoutClass, final PropertyDescriptor descriptor,
			final LayoutEditContext editContext, final Object value) throws LayoutDefaultValueException, LayoutMultipleDefaultValueException {
		// With a multi-part context, no persistence filtering is applied when nested layouts are
		// compared.
		return this.compare(this.getDefaultValue(layoutClass, descriptor, editContext), value);
	}
	
	/**
	 * Returns <code>true</code> if the specified <code>value</code> and the default
	 * value of the property described by the given <code>PropertyDescriptor</code>,
	 * for the given <code>Class</code> layoutClass and for the specified edit context,
	 * are equal.
	 * 
	 * @param layoutClass A graph layout class or a label layout class. Should not be
	 *            <code>null</code>
	 * @param descriptor A <code>PropertyDescriptor</code> for a property of the layout
	 *            <code>Class</code>.
	 * @param context The {@link LayoutSimpleEditContext edit context} used to obtain the default value.
	 * @param value The value to test against the default one.
	 * @return <code>true</code> if the default value depending on the specified
	 *         <code>LayoutSimpleEditContext</code> and the specified <code>value</code>
	 *         are equal.
	 * @throws LayoutDefaultValueException If an error occurred in the process.
	 */
	public boolean isDefaultValue(final Class<?> layoutClass, final PropertyDescriptor descriptor,
			final LayoutSimpleEditContext context, final Object value) throws LayoutDefaultValueException {
		// When the context carries persistence information, only the persistent properties of
		// nested layouts take part in the comparison.
		return this.compare(this.getDefaultValue(layoutClass, descriptor, context), value,
				context instanceof LayoutPersistenceEditContext ? (LayoutPersistenceEditContext) context : null);
	}

	/**
	 * Returns the default value for the property with given <code>descriptor</code>
	 * of the given <code>Class</code> class and for the given <code>EdiPart</code>.
	 * 
	 * @param layoutClass A graph layout class or a label layout class. Should not be
	 *            <code>null</code>.
	 * @param descriptor A <code>PropertyDescriptor</code> for a property of the layout
	 *            <code>Class</code>.
	 * @param editPart The <code>EditPart</code> used to obtain the default value. Should not be
	 *            <code>null</code>.
	 * @return The default value of the property described by the given <code>descriptor</code>,
	 *         as obtained by reading the property on a default instance of class
	 *         <code>layoutClass</code>.
	 * @throws LayoutDefaultValueException If an error occurred during the instantiation of the layout
	 *             instance with the specified <code>layoutClass</code> class.
	 */
	private Object getDefaultValueImpl(final Class<?> layoutClass, final PropertyDescriptor descriptor,
			final EditPart editPart) throws LayoutDefaultValueException {
		assert editPart != null : "The edit part must not be null."; //$NON-NLS-1$

		assert layoutClass != null : "The layout class must not be null."; //$NON-NLS-1$

		assert descriptor != null : "The property descriptor must not be null."; //$NON-NLS-1$

		// For local properties of layouts that are not graph layouts, the default comes from the
		// descriptor's "default" attribute, and no instance is created.
		if (LayoutUtil.isLocalProperty(descriptor) && !IlvGraphLayout.class.isAssignableFrom(layoutClass)) {
			return descriptor.getValue("default");
		}
		try {
			final Object layout = this.getInstance(layoutClass);

			return LayoutUtil.getPropertyValue(layout, descriptor, editPart);
		} catch (final LayoutDefaultValueException e) {
			// The property descriptor is attached here, because getInstance creates its exceptions
			// with a null descriptor.
			e.setPropertyDescriptor(descriptor);
			throw e;
		} catch (final Exception e) {
			throw new LayoutDefaultValueException(NLS.bind(GraphLayoutMessages.LayoutDefaultValueProvider_GetDefaultValueException,
					descriptor.getName()), e, layoutClass, descriptor);
		}
	}

	/**
	 * Returns the an instance of the given layout <code>Class</code>, where the layout is in
	 * "default parameters configuration".
	 * 
	 * @param layoutClass A graph layout class or a label layout class.
	 * @return An instance of the given layout <code>Class</code>, where the layout is in
	 *         "default parameter configuration".
	 * @throws LayoutDefaultValueException If an error occurred in the instantiation of the layout
	 *             instance.
	 */
	private Object getInstance(final Class<?> layoutClass) throws LayoutDefaultValueException {
		assert layoutClass != null : "The layout class must not be null."; //$NON-NLS-1$

		// The cache is keyed by class name, and one instance per name is shared by every lookup.
		// Changing a property on it would change every default read afterwards.
		if (!this.defaultInstances.containsKey(layoutClass.getName())) {
			try {
				// Instantiates and configures an instance of the layout class.
				final Object objectLayout = layoutClass.newInstance();
				if (objectLayout instanceof IlvGraphLayout) {
					((IlvGraphLayout) objectLayout).setUseDefaultParameters(true);
				} else if (objectLayout instanceof IlvLabelLayout) {
					((IlvLabelLayout) objectLayout).setUseDefaultParameters(true);
				} else {
					throw new LayoutDefaultValueException(NLS.bind(GraphLayoutMessages.LayoutDefaultValueProvider_UnrecognizedLayoutException,
							layoutClass.getSimpleName()), layoutClass, null);
				}
				// The instance is stored only after setUseDefaultParameters(true) has been
				// applied, so a cached instance is always in default-parameter mode.
				this.defaultInstances.put(layoutClass.getName(), objectLayout);
			} catch (final Throwable e) {
				throw new LayoutDefaultValueException(NLS.bind(GraphLayoutMessages.LayoutDefaultValueProvider_LayoutInstantiationException,
						layoutClass.getSimpleName()), layoutClass, null);
			}
		}
		return this.defaultInstances.get(layoutClass.getName());
	}

	/**
	 * Checks if the provided layout type is a valid type.
	 * 
	 * @param layoutType - The type of layout to check.
	 * @return <code>true</code> if the provided layout type is a valid type; <code>false</code>,
	 *         otherwise.
	 */
	private boolean isLayoutTypeCorrect(final int layoutType) {
		// -1 selects all layouts, 0 the graph layout, 1 the link layout and 2 the label layout.
		// Any other value is rejected by the caller.
		if ((layoutType >= ILayoutSource.ALL_LAYOUTS) && (layoutType <= ILayoutSource.LABEL_LAYOUT)) {
			return true;
		}
		return false;
	}

	/**
	 * Configures the layouts of the provided layout source with their default parameters.
	 * 
	 * @param layoutSource The layout source to configure. It must not be a
	 *            {@link IPersistentLayoutSource}.
	 * @param layoutType The type of layout to configure: <code>0</code> for the graph layout,
	 *            <code>1</code> for the link layout or <code>2</code> for the label layout.
	 *            A value of <code>-1</code> indicates that all layouts (Graph layout, Link
	 *            layout and/or Label layout) of the provided layout source should be configured.
	 * @return The provided layout source, with the default parameters of the layouts of the
	 *         provided type being configured.
	 * @see #configureLayout(Object, LayoutSimpleEditContext)
	 */
	public ILayoutSource configureLayoutSource(ILayoutSource layoutSource, final int layoutType) {
		if (layoutSource == null) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_NoLayoutSourceErrorMessage);
		} else if (layoutSource instanceof IPersistentLayoutSource) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_PersistentLayoutSourceErrorMessage);
		}
		if (!this.isLayoutTypeCorrect(layoutType)) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_InvalidLayoutTypeErrorMessage);
		}
		// Gets the edit part of the current layout source.
		final IGrapherEditPart editPart = layoutSource.getEditPart();
		// A single context built from the source's edit part is shared by all three layouts.
		final LayoutSimpleEditContext context = new LayoutSimpleEditContext(editPart);
		// Layouts that are not set on the source are skipped, so even with -1 only the layouts
		// actually present are configured.
		if ((layoutType == ILayoutSource.ALL_LAYOUTS) || (layoutType == ILayoutSource.GRAPH_LAYOUT)) {
			if (layoutSource.getGraphLayout() != null) {
				this.configureLayout(layoutSource.getGraphLayout(), context);
			}
		}
		if ((layoutType == ILayoutSource.ALL_LAYOUTS) || (layoutType == ILayoutSource.LINK_LAYOUT)) {
			if (layoutSource.getLinkLayout() != null) {
				this.configureLayout(layoutSource.getLinkLayout(), context);
			}
		}
		if ((layoutType == ILayoutSource.ALL_LAYOUTS) || (layoutType == ILayoutSource.LABEL_LAYOUT)) {
			if (layoutSource.getLabelLayout() != null) {
				this.configureLayout(layoutSource.getLabelLayout(), context);
			}
		}
		return layoutSource;
	}

	/**
	 * Configures the parameters of the graph or the label layout using the default values of its
	 * properties for the given context.
	 * 
	 * @param layout The graph or label layout to configure.
	 * @param context The context for the configuration, used to get the default value of each
	 *            property of the given layout. The edit part contained in the context could not be
	 *            <code>null</code>.
	 * @return The configured layout with the default parameters.
	 * @see #configureLayoutSource(ILayoutSource, int)
	 * @see #getDefaultValue(Class, PropertyDescriptor, LayoutSimpleEditContext)
	 */
	public Object configureLayout(final Object layout, final LayoutSimpleEditContext context) {
		if (layout == null) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_NoLayoutErrorMessage);
		} else if (!((layout instanceof IlvGraphLayout) || (layout instanceof IlvLabelLayout))) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_InvalidLayoutErrorMessage);
		}
		if (context == null) {
			throw new IllegalArgumentException(GraphLayoutMessages.LayoutDefaultValueProvider_NullEditContextErrorMessage);
		}
		final Class<?> layoutClass = layout.getClass();
		final LayoutPropertyDescriptorProvider descriptorProvider = GraphLayoutPlugin.getDefault()
				.getPropertyDescriptorProvider();
		try {
			final PropertyDescriptor[] descriptors = descriptorProvider.getPropertyDescriptors(layoutClass, LayoutPropertyDescriptorProvider.GLOBAL_PROPERTIES);
			for (final PropertyDescriptor descriptor : descriptors) {
				try {
					final Object defaultValue = this.getDefaultValue(layoutClass, descriptor, context);
					// Sets the property of the graph layout with the default value only if its
					// current value is different from the default one.
					if (!this.compare(defaultValue, descriptor.getReadMethod().invoke(layout))) {
						descriptor.getWriteMethod().invoke(layout, defaultValue);
					}
				} catch (final Throwable e) {
					Log.error(GraphLayoutPlugin.getDefault(), 40,
							NLS.bind(GraphLayoutMessages.LayoutDefaultValueProvider_PropertyConfigurationErrorMessage,
									layoutClass.getName(), descriptor.getName()), e);
				}
			}
			// This runs after the default values are written, so the loop above cannot reset the
			// preserve-fixed flags.
			if (layout instanceof IlvGraphLayout) {
				// Where supported, the layout preserves the links and the nodes
				// annotated as "fixed" during a new layout operation.
				final IlvGraphLayout graphLayout = (IlvGraphLayout) layout;
				if (graphLayout.supportsPreserveFixedNodes()) {
					graphLayout.setPreserveFixedNodes(true);
				}
				if (graphLayout.supportsPreserveFixedLinks()) {
					graphLayout.setPreserveFixedLinks(true);
				}
			}
		} catch (final Throwable e) {
			Log.error(GraphLayoutPlugin.getDefault(), 41,
					NLS.bind(GraphLayoutMessages.LayoutDefaultValueProvider_LayoutConfigurationFailureErrorMessage, layoutClass.getName()), e);
		}
		return layout;
	}

	/**
	 * Disposes this provider and releases the resources it allocated.
	 * <p>
	 * A client should call this method when the provider is no longer needed.
	 * </p>
	 */
	public void dispose() {
		// The default instances are cleared, so later lookups through this provider will create
		// new ones.
		this.getRegistry().dispose();
		this.defaultInstances.clear();
	}
}
