/* Stand-in for the photo-filter library's native part, NativeImageProcessor: FilterActivity loads it with
 * System.loadLibrary; the Java stand-in filters in stubs/ do the pixel work, so it exports nothing. */
int native_image_processor_stand_in;
