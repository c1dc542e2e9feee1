package com.dratavo.code.device.manager.epoxy

import com.airbnb.epoxy.EpoxyController

// Builds a DeviceManagerModel_ with the given initializer and adds it to this controller.
fun EpoxyController.deviceManager(modelInitializer: DeviceManagerModelBuilder.() -> Unit) {
    // Same as building DeviceManagerModel_ by hand; the initializer has to set an id before the
    // model is added.
    DeviceManagerModel_().apply(modelInitializer).addTo(this)
}
