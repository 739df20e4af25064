#!/usr/bin/env bash
# The start (README): builds what it needs, then runs the app under Robolectric in its own JVM,
# with the same settings as the tests (stubs/hosts, stubs/truststore.p12), standard input and
# output playing the Dart side.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -Dkotlin.compiler.daemon=false test-compile dependency:build-classpath \
  -Dmdep.includeScope=test -Dmdep.outputFile=target/start-classpath.txt </dev/null
exec java $(cat target/test-classes/start.flags) \
  -cp "target/test-classes:target/classes:$(cat target/start-classpath.txt)" \
  org.junit.runner.JUnitCore com.zenrelio.splashchat.Start
