/*
 * Declares the chainable setters used to configure one product row model in an Epoxy list. Each
 * call returns the builder, so a controller can set the product data, id, layout and listeners in
 * a single expression. Every button listener comes in two overloads: Epoxy's OnModelClickListener,
 * which is typed to ProductManagerModel_ and its Holder, and a plain View.OnClickListener. The URL
 * field also takes a focus listener.
 */
package com.dratavo.code.product.manager.epoxy;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.dratavo.code.models.ProductData;

public interface ProductManagerModelBuilder {

    ProductManagerModelBuilder productData(ProductData productData);
    /**
     * The bind and unbind hooks receive the concrete model together with its Holder, so code
     * passed in can reach the row's views directly.
     */
    ProductManagerModelBuilder onBind(OnModelBoundListener<ProductManagerModel_, ProductManagerModel.Holder> onModelBoundListener);

    ProductManagerModelBuilder onUnbind(OnModelUnboundListener<ProductManagerModel_, ProductManagerModel.Holder> onModelUnboundListener);

    ProductManagerModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<ProductManagerModel_, ProductManagerModel.Holder> onModelVisibilityStateChangedListener);

    ProductManagerModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<ProductManagerModel_, ProductManagerModel.Holder> onModelVisibilityChangedListener);

    /**
     * Every id overload sets the model's identity, which Epoxy compares when diffing list updates.
     * Two rows given the same key would be treated as the same item.
     */
    ProductManagerModelBuilder id(long id);

    ProductManagerModelBuilder id(CharSequence key);

    ProductManagerModelBuilder id(CharSequence key, long secondaryKey);

    ProductManagerModelBuilder id(CharSequence key, CharSequence... otherKeys);

    ProductManagerModelBuilder id(Number... ids);

    ProductManagerModelBuilder layout(int layoutRes);

    /**
     * Lets the model choose how many grid spans it covers when it is placed in a multi-column
     * layout.
     */
    ProductManagerModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

    ProductManagerModelBuilder id(long id1, long id2);

    /**
     * This form passes the clicked model and its holder along with the view, so a listener can
     * tell which product row was tapped without storing that itself.
     */
    ProductManagerModelBuilder searchImageButtonClickListener(OnModelClickListener<ProductManagerModel_, ProductManagerModel.Holder> listener);

    ProductManagerModelBuilder deleteProductButtonClickListener(OnModelClickListener<ProductManagerModel_, ProductManagerModel.Holder> listener);


    ProductManagerModelBuilder captureImageButtonClickListener(OnModelClickListener<ProductManagerModel_, ProductManagerModel.Holder> listener);


    ProductManagerModelBuilder addProductButtonClickListener(OnModelClickListener<ProductManagerModel_, ProductManagerModel.Holder> listener);


    ProductManagerModelBuilder urlPasteOrDeleteButtonClickListener(OnModelClickListener<ProductManagerModel_, ProductManagerModel.Holder> listener);



    /**
     * The plain View.OnClickListener form receives only the clicked view.
     */
    ProductManagerModelBuilder deleteProductButtonClickListener(View.OnClickListener listener);


    ProductManagerModelBuilder captureImageButtonClickListener(View.OnClickListener listener);

    ProductManagerModelBuilder urlPasteOrDeleteButtonClickListener(View.OnClickListener listener);


    ProductManagerModelBuilder addProductButtonClickListener(View.OnClickListener listener);


    ProductManagerModelBuilder searchImageButtonClickListener(View.OnClickListener listener);

    ProductManagerModelBuilder urlEditTextFocusChangeListener(View.OnFocusChangeListener focusChangeListener);
}
