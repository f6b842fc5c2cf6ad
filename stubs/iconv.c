/* Stands in for the native iconv library that ScanBarcodeActivity loads; the build compiles it to libiconv.so with gcc. */
