package com.talrono.judo3ds2.certificate

/**
 * Digital certificate key algorithm.
 */
enum class Algorithm {

    /**
     * Eliptic Curve Algorithm
     */
    EC,

    /**
     * Rivest-Shamir-Adleman Algorithm
     */
    RSA
}
