package com.yahoo.mobile.client.android.mbox.model
