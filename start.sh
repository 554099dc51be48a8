#!/bin/bash
# Starts the IDE workbench, as the plug-in's product, with the runtime that `mvn verify` laid out for the tests,
# less the test fragment and the test harness. Workspace: the first argument, or target/workspace.
cd "$(dirname "$0")"
mkdir -p target/ide
sed -E 's#,?reference\\:file\\:[^,]*(\.tests|tycho)[^,]*##g' 'com.elnerix.s32ds.cdt.tests/target/work$/configuration/config.ini' >target/ide/config.ini
exec java -jar ~/.m2/repository/org/eclipse/platform/org.eclipse.equinox.launcher/1.7.100/*.jar -configuration "$PWD/target/ide" \
	-data "${1:-target/workspace}" -product com.elnerix.s32ds.cdt.product -application org.eclipse.ui.ide.workbench
