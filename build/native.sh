#!/bin/sh
# Builds the C stand-ins in stubs/native (one JNI library each) into target/native.
set -e
J=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  n=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$J/include" -I"$J/include/linux" -o "target/native/lib$n.so" "$c"
done
