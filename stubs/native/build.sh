#!/bin/sh
# Builds the stand-ins of the app's native libraries (the *.c files here) with gcc for this machine,
# as lib<name>.so in the given folder, which the JVM then needs on java.library.path.
# Usage: build.sh <output folder> [<JDK home>]   (JDK home: default from javac's location)
set -e
out=${1:?usage: build.sh <output folder> [<JDK home>]}
jdk=${2:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
here=$(dirname "$0")
mkdir -p "$out"
for src in "$here"/*.c; do
    name=$(basename "$src" .c)
    gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$name.so" "$src"
done
