/*
 * Shows the editable product list through a ProductManagerController fed from the view model's
 * products LiveData, and turns each row action into a view model call. Image capture and gallery
 * picking remember the target product id, and for capture also the file path. Both survive
 * recreation through the saved-instance Bundle, so onActivityResult can update the right product.
 * The save button notifies the host activity and calls saveAllProducts, and saveProductsResult
 * then reports success or failure back through ProductManagerFragmentListener.
 */
package com.dratavo.code.product.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.airbnb.epoxy.EpoxyRecyclerView
import com.dratavo.code.R
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.models.Constants
import com.dratavo.code.models.ProductData
import com.dratavo.code.product.manager.epoxy.ProductManagerController
import com.dratavo.code.utils.LocalizationManager
import com.dratavo.code.utils.SharedPref
import com.dratavo.code.utils.Util
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import timber.log.Timber

class ProductManagerFragment : Fragment(), ProductManagerController.ProductManagerControllerListener {
    /**
     * Set in onAttach, which throws if the host does not implement the interface, so it is
     * non-null after attach.
     */
    private var listener: ProductManagerFragmentListener? = null
    private lateinit var viewModel: ProductManagerViewModel

    private val controller = ProductManagerController()

    /**
     * Target of the pending capture or pick. An empty path and -1 mean none has been chosen. Both
     * are written to outState and read back in onActivityCreated.
     */
    private var currentImagePath = ""
    private var currentProductId = -1

    companion object {
        const val REQUEST_CODE_IMAGE_CAPTURE = 1001
        const val REQUEST_CODE_IMAGE_PICKER = 1002

        fun newInstance() = ProductManagerFragment()
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The locale is applied before inflation so the layout's strings resolve in the selected
        // language.
        LocalizationManager.updateLocale(requireContext(), SharedPref.selectedLanguage)
        return inflater.inflate(R.layout.product_manager_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A capture or pick started before the activity was recreated still reaches its product.
        savedInstanceState?.let {
            currentImagePath = it.getString("currentImagePath", "")
            currentProductId = it.getInt("currentProductId", -1)
        }

        viewModel = ViewModelProviders.of(this).get(ProductManagerViewModel::class.java)


        controller.listener = this

        requireView().findViewById<EpoxyRecyclerView>(R.id.epoxyRecyclerView).setController(controller)

        viewModel.initData()

        // Each new product list goes to the controller, which rebuilds the rows. The observer is
        // tied to the view lifecycle, so it stops when the view is destroyed.
        viewModel.products.observe(viewLifecycleOwner, Observer {
            controller.setData(it)
        })


        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener {
            // No result is read here. Success or failure is reported only through
            // saveProductsResult below.
            listener?.onSaveStart()
            viewModel.saveAllProducts()
        }

        // true lets the activity close the screen, while false keeps it open with an error dialog.
        viewModel.saveProductsResult.observe(viewLifecycleOwner, Observer {
            if (it) {
                listener?.onSaveSuccess()
            } else {
                listener?.onSaveError()
            }

        })
    }

    override fun onCaptureImageButtonClickListener(it: ProductData) {
        startImageCapture(it.id)
    }

    override fun onSearchImageButtonClickListener(it: ProductData) {

        startImagePicker(it.id)
    }

    override fun onDeleteImageButtonClickListener(it: ProductData) {
        showDeleteConfirmation(it)
    }

    override fun onUrlChangeListener(it: ProductData, url: String) {
        Timber.d("Lost focus: id=${it.id}, url=$url")

        viewModel.updateProductUrl(it.id, url)
    }

    override fun onAddProductButtonClickListener(it: ProductData) {
        Timber.d("Got focus: id=${it.id}")
        viewModel.addProduct(it)
    }

    /**
     * Records the product first so the result handler knows which row to update. The camera writes
     * the photo to a new file rather than returning it in the result Intent.
     */
    private fun startImageCapture(productId: Int) {
        Timber.d(" ")
        currentProductId = productId

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // If no app can handle the capture intent, resolveActivity returns null and nothing is
        // launched.
        intent.resolveActivity(requireActivity().packageManager)?.also {

            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val storageDir: File = File(Constants.IMAGE_PRODUCT_PATH)

            var photoFile: File? = null
            try {
                // createTempFile appends a generated suffix to the timestamped prefix, so two
                // captures in the same second still get distinct names. If it fails, the error is
                // logged and no camera is started.
                photoFile = File.createTempFile("Product_${timeStamp}_", ".jpg", storageDir)
            } catch (ex: IOException) {
                // Error occurred while creating the File
                Timber.e(ex)
            }
            Timber.d("photoFile=$photoFile")
            photoFile?.also {
                currentImagePath = it.absolutePath

                Timber.d("absolutePath=${photoFile.absolutePath}")
                Timber.d("currentImagePath=$currentImagePath")
                // The authority string must match a FileProvider declared for the app, otherwise
                // getUriForFile throws IllegalArgumentException.
                val photoURI = FileProvider.getUriForFile(
                    requireContext(),
                    "com.dratavo.kiosk.myskin.fileprovider",
                    photoFile
                )
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE)
            }
        }
    }

    private fun startImagePicker(productId: Int) {
        currentProductId = productId
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "vnd.android.cursor.dir/image"
        intent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        startActivityForResult(intent, REQUEST_CODE_IMAGE_PICKER)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored, leaving the product unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_IMAGE_CAPTURE -> {
                    Timber.d("currentImagePath=$currentImagePath")

                    // The file path recorded before launch is used, and the result Intent is not
                    // read for capture.
                    if (currentImagePath.isNotEmpty()){
                        viewModel.updateProductImagePath(currentProductId, currentImagePath)
                    }
                }

                REQUEST_CODE_IMAGE_PICKER -> {
                    val imgUri = data?.data

                    Timber.d("imgUri=$imgUri")

                    // The picker returns a content URI, and the product is updated only when the
                    // helper gives a non-empty path.
                    val path: String? = Util.getRealPathFromURI(imgUri, requireContext())

                    if (!path.isNullOrEmpty()) {
                        viewModel.updateProductImagePath(currentProductId, path)
                    }
                }

            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("currentImagePath", currentImagePath)
        outState.putInt("currentProductId", currentProductId)
    }

    private fun showDeleteConfirmation(product: ProductData) {
        MessageDialog(
            context = requireContext(),
            message = getString(R.string.delete_product_confirmation),
            firstButtonText = getString(R.string.delete),
            secondButtonText = getString(R.string.cancel),
            firstButtonOnClickListener = View.OnClickListener {
                viewModel.deleteProduct(product)
            }
        ).show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting activity must implement the listener.
        listener = context as? ProductManagerFragmentListener

        // as? yields null instead of throwing, so this check raises the ClassCastException itself
        // at attach time.
        if (listener == null) {
            throw ClassCastException("$context must implement ProductManagerFragmentListener")
        }
    }

    interface ProductManagerFragmentListener {
        fun onSaveStart()
        fun onSaveSuccess()
        fun onSaveError()
    }

}
