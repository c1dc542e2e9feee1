/*
 * Creates ResultViewModel or AnalysisViewModel, each wrapped around a new MainRepository built on
 * the shared ApiHelper. A request for any other class throws IllegalArgumentException.
 */
package com.dratavo.code.models

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dratavo.code.analysisresult.ResultViewModel
import com.dratavo.code.api.ApiHelper
import com.dratavo.code.api.MainRepository
import com.dratavo.code.ffaanalysis.AnalysisViewModel

class ViewModelFactory(private val apiHelper: ApiHelper): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T{
        // isAssignableFrom also matches a request for a supertype of ResultViewModel, and the
        // unchecked cast to T relies on that match.
        return if(modelClass.isAssignableFrom(ResultViewModel::class.java)){
            ResultViewModel(MainRepository(apiHelper)) as T
        } else if (modelClass.isAssignableFrom(AnalysisViewModel::class.java)){
            AnalysisViewModel(MainRepository(apiHelper)) as T
        } else {
            throw java.lang.IllegalArgumentException("Unknown class name")
        }
    }

}
