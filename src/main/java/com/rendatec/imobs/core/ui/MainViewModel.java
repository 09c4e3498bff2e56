package com.rendatec.imobs.core.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.rendatec.imobs.core.data.SimInfo;

import java.util.List;

/**
 * Holds the SIM cards found on the device for the start screen; the activity posts them.
 */
public class MainViewModel extends ViewModel {
    private final MutableLiveData<List<SimInfo>> simInfo = new MutableLiveData<>();

    public LiveData<List<SimInfo>> getSimInfo() {
        return simInfo;
    }
}
