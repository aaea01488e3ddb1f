#!/usr/bin/env bash
# Starts the app under Robolectric (the host) with the stand-in server, as a launcher does, and prints
# the screen shown. Usage: tools/start.sh [Activity] [key=value ...] [tap=viewId|shown text|back ...]
# [type=viewId:text ...]; taps and types run in the order given.
set -euo pipefail
cd "$(dirname "$0")/.."
activity="" extras="" steps=()
for arg in "$@"; do
  case "$arg" in
    tap=*|type=*) steps+=("-Dapp.step.${#steps[@]}=$arg") ;;
    *=*) extras="$extras${extras:+,}$arg" ;;
    *) activity="$arg" ;;
  esac
done
mkdir -p target
status=0
mvn -q -B test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Dtest.redirect=false \
  -Dapp.activity="$activity" -Dapp.extras="$extras" ${steps[@]+"${steps[@]}"} >target/start.log 2>&1 || status=$?
grep -E '^(showing|title|tap=|type=|toast|started outside|closed|  )' target/start.log || true
if [ "$status" -ne 0 ]; then
  grep -E -A10 '<<< (ERROR|FAILURE)!|^\[ERROR\] (Failed|COMPILATION|/)' target/start.log | head -40 >&2
  exit "$status"
fi
