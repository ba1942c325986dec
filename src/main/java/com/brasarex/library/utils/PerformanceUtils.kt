package com.brasarex.library.utils

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

class PerformanceUtils {

    companion object {

        /** The parse JSON books request trace */
        const val PARSE_BOOKS = "parseBooks"

        /** The parse JSON book request trace */
        const val PARSE_BOOK = "parseBook"

        /** The get book request trace */
        const val GET_BOOK = "getBook"

        /** The parse primary products request trace */
        const val PARSE_PRIMARY_PRODUCTS = "parsePrimaryProducts"

        /** The get products request trace */
        const val GET_PRODUCTS = "getProducts"

        /** The parse products references request trace */
        const val PARSE_PRODUCT_REFERENCES = "parseProductReferences"

        /**
         * Start the trace
         * @param traceName String
         * @return Trace
         */
        fun startTrace (traceName: String): Trace {
            // The trace is already running when returned; the caller must pass it to stopTrace or
            // it is never stopped.
            return FirebasePerformance.getInstance()
                    .newTrace(traceName).apply{
                        start()
                    }
        }

        /**
         * Stop the trace
         * @param trace Trace
         */
        fun stopTrace (trace: Trace?) {
            // A null trace is ignored, so callers may pass a trace that was never started.
            trace?.stop()
        }
    }
}
