package com.galnevan.android.mtk.biometrics;

parcelable PBBiometryFinger;
