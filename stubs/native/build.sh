#!/bin/bash
# Builds the JNI stand-ins of this folder into <outdir> against Debian's -dev packages.
set -eu
out=${1:?usage: build.sh <outdir>}
src=$(dirname "$0")
: "${JAVA_HOME:=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
mkdir -p "$out"
flags="-shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
gcc $flags -o "$out/libMediaCast.so" "$src/mediacast.c"
gcc $flags -DLAME_CLASS=Lame2 -o "$out/libeffects.so" "$src/lame.c" -lmp3lame
gcc $flags -DLAME_CLASS=Lame -o "$out/libtracks.so" "$src/lame.c" -lmp3lame
gcc $flags -o "$out/libvorbisjni.so" "$src/vorbis.c" -lvorbisenc -lvorbis -logg
g++ $flags -o "$out/libsoundtouch-jni.so" "$src/soundtouch.cpp" -lSoundTouch
