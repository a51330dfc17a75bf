package com.talrono.judo3ds2.security

enum class Algorithm {
    EC,
    RSA
}
