/*
 * Wraps ProductManagerModel as a chainable Epoxy model for one product-manager card: each setter
 * calls onMutation, stores its value in the parent and returns this, so calls can be chained
 * before addTo. Epoxy compares models between controller builds through equals and hashCode.
 * Product data is compared by value there, but each listener counts only as present or absent, so
 * replacing one non-null listener with another is not seen as a change. Bound, unbound and
 * visibility hooks invoke optional callbacks kept in four fields, and reset sets every stored
 * field back to null.
 */
package com.dratavo.code.product.manager.epoxy;

import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.dratavo.code.R;
import com.dratavo.code.models.ProductData;

public class ProductManagerModel_ extends ProductManagerModel
    implements GeneratedModel<ProductManagerModel.Holder>, ProductManagerModelBuilder {
  /**
   * Optional lifecycle callbacks, where null means none is registered; they are invoked from
   * handlePostBind, unbind and the two visibility hooks, and equals and hashCode look only at
   * whether each one is set.
   */
  private OnModelBoundListener<ProductManagerModel_, ProductManagerModel.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<ProductManagerModel_, ProductManagerModel.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<ProductManagerModel_, ProductManagerModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<ProductManagerModel_, ProductManagerModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // The model is added first, and addWithDebugValidation then lets Epoxy remember its state so
    // that the bind-time checks below can report a change made after this point.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final ProductManagerModel.Holder object,
      final int position) {
    // Runs before the view is bound and fails with this message if any setter changed the model
    // after addTo; position only labels the error.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final ProductManagerModel.Holder object, int position) {
    // The bound callback runs before the second check, so a callback that changes the model during
    // binding is also reported.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public ProductManagerModel_ onBind(
      OnModelBoundListener<ProductManagerModel_, ProductManagerModel.Holder> listener) {
    // onMutation comes before the field write in every setter so that Epoxy can reject changes to
    // a model that is already part of a controller's build.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(ProductManagerModel.Holder object) {
    // The parent unbinds first, so the unbound callback sees the holder after the parent's own
    // cleanup.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public ProductManagerModel_ onUnbind(
      OnModelUnboundListener<ProductManagerModel_, ProductManagerModel.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, final ProductManagerModel.Holder object) {
    // The callback is notified before the parent handles the new state; the same order holds for
    // onVisibilityChanged below.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public ProductManagerModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<ProductManagerModel_, ProductManagerModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final ProductManagerModel.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public ProductManagerModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<ProductManagerModel_, ProductManagerModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public ProductManagerModel_ productData(ProductData productData) {
    // Product data is the only stored value compared by equals, so handing over a ProductData that
    // is not equal to the old one is what makes the card rebind during diffing.
    onMutation();
    super.setProductData(productData);
    return this;
  }

  public ProductData productData() {
    return super.getProductData();
  }

  @Override
  public ProductManagerModel_ captureImageButtonClickListener(
      OnModelClickListener<ProductManagerModel_, ProductManagerModel.Holder> captureImageButtonClickListener) {
    onMutation();
    // A null callback clears the stored listener. Otherwise the model-aware callback is wrapped in
    // WrappedEpoxyModelClickListener, which adapts it to the plain View.OnClickListener that the
    // parent stores.
    if (captureImageButtonClickListener == null) {
      super.setCaptureImageButtonClickListener(null);
    } else {
      super.setCaptureImageButtonClickListener(new WrappedEpoxyModelClickListener<>(captureImageButtonClickListener));
    }
    return this;
  }

  @Override
  public ProductManagerModel_ captureImageButtonClickListener(View.OnClickListener captureImageButtonClickListener) {
    onMutation();
    super.setCaptureImageButtonClickListener(captureImageButtonClickListener);
    return this;
  }

  /**
   * Returns whatever the parent holds, which is the wrapper object if the listener was set through
   * the model-aware overload.
   */
  public View.OnClickListener captureImageButtonClickListener() {
    return super.getCaptureImageButtonClickListener();
  }

  @Override
  public ProductManagerModel_ searchImageButtonClickListener(
      OnModelClickListener<ProductManagerModel_, ProductManagerModel.Holder> searchImageButtonClickListener) {
    onMutation();
    // Same null-or-wrap rule as for the capture button.
    if (searchImageButtonClickListener == null) {
      super.setSearchImageButtonClickListener(null);
    } else {
      super.setSearchImageButtonClickListener(new WrappedEpoxyModelClickListener<>(searchImageButtonClickListener));
    }
    return this;
  }

  @Override
  public ProductManagerModel_ searchImageButtonClickListener(View.OnClickListener searchImageButtonClickListener) {
    onMutation();
    super.setSearchImageButtonClickListener(searchImageButtonClickListener);
    return this;
  }

  public View.OnClickListener searchImageButtonClickListener() {
    return super.getSearchImageButtonClickListener();
  }

  @Override
  public ProductManagerModel_ deleteProductButtonClickListener(
      OnModelClickListener<ProductManagerModel_, ProductManagerModel.Holder> deleteProductButtonClickListener) {
    onMutation();
    // Same null-or-wrap rule as for the capture button.
    if (deleteProductButtonClickListener == null) {
      super.setDeleteProductButtonClickListener(null);
    } else {
      super.setDeleteProductButtonClickListener(new WrappedEpoxyModelClickListener<>(deleteProductButtonClickListener));
    }
    return this;
  }

  @Override
  public ProductManagerModel_ deleteProductButtonClickListener(
      View.OnClickListener deleteProductButtonClickListener) {
    onMutation();
    super.setDeleteProductButtonClickListener(deleteProductButtonClickListener);
    return this;
  }

  public View.OnClickListener deleteProductButtonClickListener() {
    return super.getDeleteProductButtonClickListener();
  }

  @Override
  public ProductManagerModel_ urlPasteOrDeleteButtonClickListener(
      OnModelClickListener<ProductManagerModel_, ProductManagerModel.Holder> urlPasteOrDeleteButtonClickListener) {
    onMutation();
    // Same null-or-wrap rule; the wrapped and the plain overloads both write to the same parent
    // field.
    if (urlPasteOrDeleteButtonClickListener == null) {
      super.setUrlPasteOrDeleteButtonClickListener(null);
    } else {
      super.setUrlPasteOrDeleteButtonClickListener(new WrappedEpoxyModelClickListener<>(urlPasteOrDeleteButtonClickListener));
    }
    return this;
  }

  @Override
  public ProductManagerModel_ urlPasteOrDeleteButtonClickListener(
      View.OnClickListener urlPasteOrDeleteButtonClickListener) {
    onMutation();
    super.setUrlPasteOrDeleteButtonClickListener(urlPasteOrDeleteButtonClickListener);
    return this;
  }

  public View.OnClickListener urlPasteOrDeleteButtonClickListener() {
    return super.getUrlPasteOrDeleteButtonClickListener();
  }

  @Override
  public ProductManagerModel_ urlEditTextFocusChangeListener(
      View.OnFocusChangeListener urlEditTextFocusChangeListener) {
    // The focus listener has only a plain-listener overload, so it is stored directly with no
    // wrapping step.
    onMutation();
    super.setUrlEditTextFocusChangeListener(urlEditTextFocusChangeListener);
    return this;
  }

  public View.OnFocusChangeListener urlEditTextFocusChangeListener() {
    return super.getUrlEditTextFocusChangeListener();
  }

  @Override
  public ProductManagerModel_ addProductButtonClickListener(
      OnModelClickListener<ProductManagerModel_, ProductManagerModel.Holder> addProductButtonClickListener) {
    onMutation();
    // Same null-or-wrap rule as the other button listeners.
    if (addProductButtonClickListener == null) {
      super.setAddProductButtonClickListener(null);
    } else {
      super.setAddProductButtonClickListener(new WrappedEpoxyModelClickListener<>(addProductButtonClickListener));
    }
    return this;
  }

  @Override
  public ProductManagerModel_ addProductButtonClickListener(
      View.OnClickListener addProductButtonClickListener) {
    onMutation();
    super.setAddProductButtonClickListener(addProductButtonClickListener);
    return this;
  }

  public View.OnClickListener addProductButtonClickListener() {
    return super.getAddProductButtonClickListener();
  }

  /**
   * Each id overload passes its key straight to EpoxyModel and returns this so the chain stays
   * typed as ProductManagerModel_; unlike the property setters, these overloads do not call
   * onMutation themselves.
   */
  @Override
  public ProductManagerModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public ProductManagerModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public ProductManagerModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public ProductManagerModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public ProductManagerModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public ProductManagerModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public ProductManagerModel_ layout(int layoutRes) {
    // A layout set here is used in place of getDefaultLayout below.
    super.layout(layoutRes);
    return this;
  }

  @Override
  public ProductManagerModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public ProductManagerModel_ show() {
    super.show();
    return this;
  }

  @Override
  public ProductManagerModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public ProductManagerModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected ProductManagerModel.Holder createNewHolder(android.view.ViewParent parent) {
    // Each new view gets its own empty Holder; the parent model fills it once the view exists.
    return new Holder();
  }

  @Override
  public ProductManagerModel_ reset() {
    // All four callbacks and the seven stored properties are set to null before super.reset clears
    // the base model state, so a reused model carries nothing over from its last build.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.setProductData(null);
    super.setCaptureImageButtonClickListener(null);
    super.setSearchImageButtonClickListener(null);
    super.setDeleteProductButtonClickListener(null);
    super.setUrlPasteOrDeleteButtonClickListener(null);
    super.setUrlEditTextFocusChangeListener(null);
    super.setAddProductButtonClickListener(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ProductManagerModel_)) return false;
    // super.equals compares the base EpoxyModel state such as the id, and only then are this
    // class's fields checked.
    if (!super.equals(o)) return false;
    ProductManagerModel_ that = (ProductManagerModel_) o;
    // For each listener only null against non-null is compared, so two models with different
    // non-null listeners still count as equal and do not trigger a rebind.
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    // Null-safe value comparison: two null product data values match, while null against non-null
    // does not.
    if (getProductData() != null ? !getProductData().equals(that.getProductData()) : that.getProductData() != null) {
      return false;
    }
    if ((getCaptureImageButtonClickListener() == null) != (that.getCaptureImageButtonClickListener() == null)) {
      return false;
    }
    if ((getSearchImageButtonClickListener() == null) != (that.getSearchImageButtonClickListener() == null)) {
      return false;
    }
    if ((getDeleteProductButtonClickListener() == null) != (that.getDeleteProductButtonClickListener() == null)) {
      return false;
    }
    if ((getUrlPasteOrDeleteButtonClickListener() == null) != (that.getUrlPasteOrDeleteButtonClickListener() == null)) {
      return false;
    }
    if ((getUrlEditTextFocusChangeListener() == null) != (that.getUrlEditTextFocusChangeListener() == null)) {
      return false;
    }
    if ((getAddProductButtonClickListener() == null) != (that.getAddProductButtonClickListener() == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Mirrors equals: each listener adds 1 if set and 0 if not, and product data adds its own
    // hash. With nothing set, each of the eleven steps adds 0, so the result is super.hashCode()
    // times 31 to the eleventh power, wrapping on int overflow.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (getProductData() != null ? getProductData().hashCode() : 0);
    result = 31 * result + (getCaptureImageButtonClickListener() != null ? 1 : 0);
    result = 31 * result + (getSearchImageButtonClickListener() != null ? 1 : 0);
    result = 31 * result + (getDeleteProductButtonClickListener() != null ? 1 : 0);
    result = 31 * result + (getUrlPasteOrDeleteButtonClickListener() != null ? 1 : 0);
    result = 31 * result + (getUrlEditTextFocusChangeListener() != null ? 1 : 0);
    result = 31 * result + (getAddProductButtonClickListener() != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Lists product data and the six stored view listeners through their own toString, with the
    // base model's text appended. The four lifecycle callbacks are not printed.
    return "ProductManagerModel_{"
        + "productData=" + getProductData()
        + ", captureImageButtonClickListener=" + getCaptureImageButtonClickListener()
        + ", searchImageButtonClickListener=" + getSearchImageButtonClickListener()
        + ", deleteProductButtonClickListener=" + getDeleteProductButtonClickListener()
        + ", urlPasteOrDeleteButtonClickListener=" + getUrlPasteOrDeleteButtonClickListener()
        + ", urlEditTextFocusChangeListener=" + getUrlEditTextFocusChangeListener()
        + ", addProductButtonClickListener=" + getAddProductButtonClickListener()
        + "}"
        + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // Used whenever no layout was set through layout(int).
    return R.layout.model_product_manager_cardview;
  }
}
