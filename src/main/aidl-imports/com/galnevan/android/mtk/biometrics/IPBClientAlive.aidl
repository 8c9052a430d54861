package com.galnevan.android.mtk.biometrics;

// Hand-written in Java (IPBClientAlive.java): declared here for import only.
interface IPBClientAlive {}
