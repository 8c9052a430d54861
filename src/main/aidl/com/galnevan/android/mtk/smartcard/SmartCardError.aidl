package com.galnevan.android.mtk.smartcard;

parcelable SmartCardError;
