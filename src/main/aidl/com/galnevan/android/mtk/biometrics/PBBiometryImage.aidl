package com.galnevan.android.mtk.biometrics;

parcelable PBBiometryImage;
