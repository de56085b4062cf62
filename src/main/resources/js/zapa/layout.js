// Namespace of the portal layout's scripts (LoginForm includes it).
goog.provide('rs.zapa.layout');
