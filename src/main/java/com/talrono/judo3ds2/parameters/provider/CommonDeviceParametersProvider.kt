package com.talrono.judo3ds2.parameters.provider

const val JUDO_3DS_SDK_VERSION: String = "2.0.1"
