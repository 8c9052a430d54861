package com.galnevan.android.mtk.biometrics;

parcelable PBBiometryTrustInternal;
