#!/bin/sh
# Run by Maven in generate-sources (cwd = project dir), after copy-dependencies put every AAR in target/aar/.
# 1) unzip each AAR; its classes.jar (+ libs/*.jar) goes straight into target/classes (compile + test classpath)
# 2) aapt2-compile each AAR's res/ and the app's res/, link them all (app last = highest priority) into
#    target/app.apk (manifest + resources.arsc + assets), and write R.java for the app AND every library package.
# 3) gcc builds the stand-in native library NativeImageProcessor (stubs/native) into target/native.
set -eu
T=target FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/flat $T/generated-sources/r && mkdir -p $T/flat $T/classes $T/native
R= P=
for a in $T/aar/*.aar; do
  d=${a%.aar} n=$(basename $a .aar)
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $T/classes; done
  if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
    aapt2 compile --dir $d/res -o $T/flat/$n.zip
    R="$R -R $T/flat/$n.zip" P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -I $FW --manifest src/main/AndroidManifest.xml --auto-add-overlay $R -R $T/flat/app.zip \
  --extra-packages ${P#:} --java $T/generated-sources/r -A src/main/assets -o $T/app.apk
gcc -shared -fPIC -o $T/native/libNativeImageProcessor.so stubs/native/NativeImageProcessor.c
