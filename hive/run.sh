#!/usr/bin/env bash
# Runs every function inside Hive's own CLI, in one JVM with an embedded Derby metastore and
# local MapReduce, on hive/examples.hql and the data in hive/data/. Exits non-zero when Hive does.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
cd "$root"

mvn -q -B -DskipTests package
run="$root/hive/target/run"
rm -rf "$run"
mkdir -p "$run"
mvn -q -B -f hive/pom.xml dependency:build-classpath -Dmdep.outputFile="$run/classpath.txt"
mvn -q -B -f mobility/pom.xml dependency:build-classpath -DincludeArtifactIds=jts-core -Dmdep.outputFile="$run/jts.txt"

jars="$root/mobility/target/mobility-1.0-SNAPSHOT.jar $root/ge/target/mobility-ge-1.0-SNAPSHOT.jar"
jars="$jars $root/indicator/target/mobility-indicator-1.0-SNAPSHOT.jar $root/jica/target/mobility-jica-1.0-SNAPSHOT.jar"
jars="$jars $root/stubs/target/javaml-stub-1.0-SNAPSHOT.jar $(cat "$run/jts.txt")"

opens=""
for p in java.base/java.net java.base/java.lang java.base/java.util java.base/java.util.concurrent \
	java.base/java.util.concurrent.atomic java.base/java.util.regex java.base/java.lang.reflect java.base/java.io \
	java.base/java.nio java.base/java.time java.base/java.math java.base/java.text java.sql/java.sql; do
	opens="$opens --add-opens=$p=ALL-UNNAMED"
done

cd "$run"
java -Xmx2g $opens -cp "$root/hive/conf:$(cat classpath.txt)" org.apache.hadoop.hive.cli.CliDriver \
	-f "$root/hive/examples.hql" \
	--hivevar data="$root/hive/data" \
	--hivevar jars="$jars" \
	--hivevar zonefile="$root/hive/data/zones.csv"
