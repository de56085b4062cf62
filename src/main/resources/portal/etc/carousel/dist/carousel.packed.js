// Placeholder of the photo carousel script.
