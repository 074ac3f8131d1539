/*
 * Holds the set of accounts from the auth manager in LiveData for the activity. The set is loaded
 * when the model is created and reloaded only when refreshModel is called.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.Set;

public class AccountModel extends AndroidViewModel {

    public MutableLiveData<Set<IAccount>> accounts = new MutableLiveData<>();
    private IAuthManager authManager;

    public AccountModel(@NonNull Application application) {
        super(application);
        authManager = AuthManager.getInstance(application.getApplicationContext());
        accounts.setValue(authManager.getAllAccounts());
    }

    public void refreshModel() {
        accounts.setValue(authManager.getAllAccounts());
    }

}
