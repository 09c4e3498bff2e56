function onSubmit() { return true; }
