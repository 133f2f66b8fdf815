/* Stand-in for the platform SDK's gnustl_shared library: the app loads it by name; it holds nothing. */
