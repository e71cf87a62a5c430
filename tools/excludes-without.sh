#!/usr/bin/env bash
# Prints pom.xml's <build.excludes> list less the paths given (and less anything under them), for trying files
# in a build before they leave the shared list:  mvn -Dbuild.excludes="$(tools/excludes-without.sh com/foo)" ...
cd "$(dirname "$0")/.."
sed -n '/<build.excludes>/,/<\/build.excludes>/p' pom.xml | sed '1d;$d' | tr -d ' \t' | grep -v '^$' | while read -r p; do
  keep=1; for a in "$@"; do a="${a%/}"; case "$p" in "$a"|"$a"/*) keep=0;; esac; done
  [ $keep = 1 ] && echo "$p"
done
