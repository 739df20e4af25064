package plugins.yochat.proto_plugin.proto_plugin

//每隔50000条切割一次
const val SLICE_COUNT = 50000;
