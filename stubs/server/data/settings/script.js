function im_today() { return new Date().toDateString(); }
